/*
 * Runs the whole app against the local RTMP server from PublishTestBase, using its stat page to
 * see what the server receives. Tests press the main Start button, which reads Stop while
 * publishing, and watch its text, the status line and the dialogs. The last test leaves the
 * activity while the service streams, returns with a new activity, then stops and leaves, so that
 * the service ends itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vellevia.camlib.ui.CaptureActivity;
import com.vellevia.rtmpcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Start and Stop publishing from the app's main screen. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends PublishTestBase {

	/** The address set through Options; Start publishes video and sound, Stop ends it. */
	@Test
	public void startPublishesAndStopEnds() {
		// Audio is enabled before launch, so the stream is expected to carry AAC as well as video.
		prefs().putBoolean(AudioPrefKey.AUDIO_ENABLED, true);
		launch();
		host.get().findViewById(Resources2.Ids.mainOptions).performClick();
		AppHost.run(200);
		ListView list = ShadowDialog.getLatestDialog().findViewById(Resources2.Ids.dialogOptionsListView);
		ListAdapter items = list.getAdapter();
		int i = 0;
		while (!host.get().getString(R.string.publish_address).equals(items.getItem(i))) i++;
		list.performItemClick(items.getView(i, null, list), i, i);
		AppHost.run(200);
		Dialog dest = ShadowDialog.getLatestDialog();
		((EditText) dest.findViewById(R.id.dialogOptionsDestURL)).setText("rtmp://127.0.0.1:" + port + "/live");
		((EditText) dest.findViewById(R.id.dialogOptionsDestStreamName)).setText("cam1");
		((AlertDialog) dest).getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Start must be visible again once the dialogs close.
		assertTrue("Start back after the dialogs", AppHost.waitFor(3000, () -> shows(R.string.start)));

		// The same button starts publishing and, at its second press, stops it.
		start.performClick();
		assertTrue("Stop shown", AppHost.waitFor(10000, () -> shows(R.string.stop)));
		// Waits until the server sees AAC audio, then checks that the video is 640x480 H264.
		String stream = waitForStream("cam1", "<audio><codec>AAC</codec>");
		assertTrue(stream, stream.contains("<video><width>640</width><height>480</height>") && stream.contains("<codec>H264</codec>"));
		TextView status = host.get().findViewById(Resources2.Ids.mainStatText);
		// The status line shows a frame rate and a bitrate once frames flow.
		assertTrue(AppHost.waitFor(3000, () -> status.getText().toString().matches(".*fps: \\d+, \\d+kbps.*")));

		start.performClick();
		assertTrue("Start shown", AppHost.waitFor(10000, () -> shows(R.string.start)));
		assertTrue("stream ended", AppHost.waitFor(3000, () -> stream("cam1") == null));
		// After stopping, the capture layout holds a view again, so the preview is back.
		assertTrue("preview again", ((ViewGroup) host.get().findViewById(Resources2.Ids.mainCaptureLayout)).getChildCount() > 0);
	}

	/** Start with no address opens the publish address dialog; Start comes back. */
	@Test
	public void startWithoutAddressOpensAddressDialog() {
		launch();
		start.performClick();
		assertTrue(AppHost.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialogOptionsDestURL) != null));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertTrue("Start back", AppHost.waitFor(3000, () -> shows(R.string.start)));
	}

	/** An unreachable server ends in the error dialog naming the connection error. */
	@Test
	public void unreachableServerShowsConnectionError() throws Exception {
		// A port that was free when checked, so nothing should be listening on it.
		setAddress("rtmp://127.0.0.1:" + freePort() + "/live", "cam5");
		launch();
		start.performClick();
		assertTrue(AppHost.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.errorTextView) != null));
		String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.errorTextView)).getText().toString();
		assertTrue(text, text.contains("connection error"));
	}

	/** Away while streaming, the service keeps the stream and the record icon; away stopped, it ends. */
	@Test
	public void serviceKeepsStreamingWhileAway() {
		launchPublishing("cam7");
		// The activity is destroyed while publishing; 1.5 s passes before the server is checked.
		host.stop();
		AppHost.run(1500);
		assertNotNull("still published", stream("cam7"));
		// The service stays in the foreground with the record icon and has not stopped itself.
		assertEquals(R.drawable.ic_record, shadowOf(host.service.get()).getLastForegroundNotification().getSmallIcon().getResId());
		assertFalse(shadowOf(host.service.get()).isStoppedBySelf());

		// back in a new activity: the service tells it the stream runs
		host.activity = Robolectric.buildActivity(CaptureActivity.class).setup();
		// The button is looked up again because it belongs to the new activity.
		start = host.get().findViewById(Resources2.Ids.mainStart);
		assertTrue("Stop on return", AppHost.waitFor(5000, () -> shows(R.string.stop)));
		start.performClick();
		assertTrue("Start shown", AppHost.waitFor(10000, () -> shows(R.string.start)));
		host.stop();
		// Once stopped, leaving the activity lets the service stop itself within 3 s.
		assertTrue("service ends", AppHost.waitFor(3000, () -> shadowOf(host.service.get()).isStoppedBySelf()));
	}
}
