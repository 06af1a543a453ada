package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

/** Capture method 0 (GL surface) chosen in the options and started; the video effects. */
@RunWith(RobolectricTestRunner.class)
public class GlCaptureTest extends PublishTestBase {
	private static final float[] NEUTRAL = {1, 0, 1, 1, 1, 1, 0, 0};

	/** The newest open dialog of the chain that the main screen opened (a closed one has no Dialog). */
	private static StackDialog top() {
		StackDialog d = (StackDialog) CoreApplication.getMiscObject("RootDialog");
		while (d != null && d.getChildDialog() != null && d.getChildDialog().getDialog() != null) d = d.getChildDialog();
		return d;
	}

	/** Clicks the row that shows text in the top dialog's list, once it shows. */
	private static void clickListRow(String text) {
		assertTrue("row " + text, AppHost.waitFor(10000, () -> {
			ListView list = top() == null || top().contentView == null ? null : (ListView) top().contentView.findViewById(R.id.dialogOptionsListView);
			for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				TextView label = (TextView) row.findViewById(R.id.dialogOptionsItemTextView);
				if (label != null && text.equals(label.getText().toString())) list.performItemClick(row, i, i);
				// the capture method rows: a radio button
				else if (label == null && text.equals(((TextView) ((FrameLayout) row).getChildAt(0)).getText().toString()))
					((FrameLayout) row).getChildAt(0).performClick();
				else continue;
				return true;
			}
			return false;
		}));
	}

	/** The row of the top options dialog that shows text, once it shows. */
	private static View row(String text) {
		View[] found = new View[1];
		assertTrue("row " + text, AppHost.waitFor(10000, () -> {
			ViewGroup rows = top() instanceof OptionsDialog ? ((OptionsDialog) top()).optionsLayout : null;
			for (int i = 0; rows != null && i < rows.getChildCount(); i++) if (shows(rows.getChildAt(i), text)) found[0] = rows.getChildAt(i);
			return found[0] != null;
		}));
		return found[0];
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/** Moves a slider as a finger does: the value is taken when it is let go. */
	private static void slide(String label, int value) {
		SeekBar bar = (SeekBar) row(label).findViewById(R.id.dialogOptionsSeekbar);
		bar.setProgress(value);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	/** A tap; the buttons act 100 ms after it (the main looper's clock moves only when told). */
	private static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		AppHost.run(100);
	}

	/** Back on the top dialog, which brings its parent back. */
	private static void back(String parent) {
		click(top().dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(parent, AppHost.waitFor(5000, () -> parent.equals(top().dialogName)));
	}

	private String str(int id) {
		return host.get().getString(id);
	}

	private static boolean threadRuns(String name) {
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals(name) && t.isAlive()) return true;
		return false;
	}

	/**
	 * None of the app's errors (the wake lock of an earlier test's app may be finalized meanwhile;
	 * Robolectric's MediaMuxer writes no avcC box, so the extractor's probe fails as on the buffer
	 * path, and the app takes the SPS and PPS from the output format).
	 */
	private static void assertNoErrors() {
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertTrue(item.tag + ": " + item.msg + " " + item.throwable, item.type < Log.ERROR || item.tag.equals("PowerManager") || item.tag.equals("Extractor"));
	}

	/** Options -> Video -> Capture method -> GL surface -> Close, as a user does; the capture restarts. */
	private void launchWithGlSurfaceChosen() {
		launch();
		ShadowLog.clear();
		click(host.get().findViewById(Resources2.Ids.mainOptions));
		clickListRow(str(R.string.video));
		clickListRow(str(R.string.capture_method));
		clickListRow(str(R.string.glsurface));
		click(top().dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(0, CoreApplication.getPrefs().getIntValue(VideoPrefKey.VIDEO_CAPTURE_METHOD, -1));
		final ViewGroup preview = (ViewGroup) host.get().findViewById(Resources2.Ids.mainCaptureLayout);
		assertTrue("GL view", AppHost.waitFor(10000, () -> preview.getChildCount() > 0 && preview.getChildAt(0) instanceof EglRenderView));
		// shown again once the worker built its GL path on the view's context (READY_TO_STRIMING)
		assertTrue("ready", AppHost.waitFor(10000, () -> shows(R.string.start)));
	}

	@Test
	public void glSurfaceChosenInOptionsRunsTheWorkerAndStartFeedsTheEncoder() {
		// debug: the status line also shows the packets sent per second
		prefs().putBoolean(PrefKey.CORE_DEBUG, true);
		launchWithGlSurfaceChosen();
		assertTrue(threadRuns("MsgThread ServiceEGLRender"));
		assertNoErrors();

		setAddress("rtmp://127.0.0.1:" + port + "/live", "gl");
		click(start);
		// the encoder hands its output to the streamer once START_ENCODING gave it the callback
		assertTrue("encoder started", AppHost.waitFor(10000, () -> threadRuns("VideoEncoderOutput")));
		assertTrue(AppHost.waitFor(5000, () -> shows(R.string.stop) && stream("gl") != null));
		// the microphone is off: the bytes that the server takes in are the GL path's video frames
		String video = waitForStream("gl", "<video><width>640</width><height>480</height>");
		assertTrue(video, video.contains("<codec>H264</codec>"));
		long before = number("gl", "bytes_in");
		assertTrue(AppHost.waitFor(5000, () -> number("gl", "bytes_in") > before + 20000));
		TextView status = host.get().findViewById(Resources2.Ids.mainStatText);
		boolean counted = AppHost.waitFor(3000, () -> status.getText().toString().matches("640x480, fps: [1-9]\\d*, \\d+kbps , pps: [1-9]\\d*"));
		assertTrue(status.getText().toString(), counted);
		assertNoErrors();
	}

	@Test
	public void videoEffectsReachTheGlProgramAndResetMakesThemNeutral() {
		launchWithGlSurfaceChosen();
		click(host.get().findViewById(Resources2.Ids.mainEffects));
		click(row(str(R.string.video_effects)).findViewById(R.id.debugOptionsItem));
		slide(str(R.string.saturation), 100);
		click(row(str(R.string.monochrome)).findViewById(R.id.dialogOptionsItemSwitch));
		click(row(str(R.string.negative)).findViewById(R.id.dialogOptionsItemSwitch));
		click(row(str(R.string.brightness_contrast)).findViewById(R.id.debugOptionsItem));
		slide(str(R.string.brightness), 75);
		slide(str(R.string.contrast), 0);
		final float[] changed = {2, 0.25f, 0, 1, 1, 1, 1, 1};
		assertTrue(Arrays.toString(TextureProgram.effects), AppHost.waitFor(5000, () -> Arrays.equals(changed, TextureProgram.effects)));

		// back to Effects, whose reset clears all effects
		back("DialogVideoEffects");
		back("DialogEffects");
		click(row(str(R.string.reset)).findViewById(R.id.dialogOptionsItemButton));
		assertTrue(Arrays.toString(TextureProgram.effects), AppHost.waitFor(5000, () -> Arrays.equals(NEUTRAL, TextureProgram.effects)));
		assertNoErrors();
	}
}
