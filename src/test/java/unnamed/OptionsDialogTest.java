/*
 * Starts the app through DialogDriver, presses the main Options button and walks its dialog stack
 * row by row, as a user would. Each test opens a sub-dialog with open, picks rows with click,
 * closes it with back, then reads PrefStore to see what was saved and calls sent with the capture
 * command expected. An empty string marks a step that should send nothing. Some choices are stored
 * and sent on the click itself, and others only when their dialog closes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.DialogDriver.*;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Options button's dialogs, opened through their menus, store each choice and send
 * the capture the command the code sends; the controls stay paused while a dialog stack is open.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsDialogTest {
	private DialogDriver app;
	private PrefStore p;

	@After
	public void tearDown() {
		// app stays null if a test failed before starting it, so only a started host is stopped.
		if (app != null) app.host.stop();
	}

	/**
	 * Each call starts a fresh app and keeps its prefs in p; the Start button must already be
	 * hidden while Options is open.
	 */
	private Dialog video() {
		app = new DialogDriver().start();
		p = CoreApplication.getPrefs();
		Dialog opts = app.press(Resources2.Ids.mainOptions);
		assertEquals("controls paused", View.INVISIBLE, app.startButton().getVisibility());
		return open(opts, app.s(R.string.video));
	}

	@Test
	public void videoChoicesReachCapture() {
		Dialog video = video();
		// Opening the menus alone sends nothing.
		sent("");

		Dialog d = open(video, app.s(R.string.quality));
		click(d, app.s(R.string.hi));
		// The "hi" quality row is stored as index 2.
		assertEquals(2, p.getInt(VideoPrefKey.VIDEO_QUALITY));
		sent("OptionsVideoQuality:START");
		app.back(d);

		// every size of both cameras with its ratio; a click on the active one sends nothing
		d = open(video, app.s(R.string.resolution));
		// rows gives each row's text followed by a newline, in the order shown.
		assertEquals("320x240 (4:3)\n640x480 (4:3)\n1280x720 (16:9)\n", rows(d));
		// 640x480 is the size already active, so clicking it stores nothing new and no restart is
		// sent.
		click(d, "640x480 (4:3)");
		sent("");
		click(d, "1280x720 (16:9)");
		assertEquals("1280x720", p.getString(VideoPrefKey.VIDEO_ACTIVE_RESOLUTION));
		sent("OptionsVideoResolution:START");
		app.back(d);

		// the presets up to the cameras' highest rate (15-30)
		d = open(video, app.s(R.string.fps));
		// The presets stop at 30, the highest rate the cameras offer.
		assertEquals("1\n3\n7\n15\n24\n25\n30\n", rows(d));
		click(d, "15");
		assertEquals(15, p.getInt(VideoPrefKey.VIDEO_ACTIVE_FPS));
		sent("OptionsVideoFPS:START");
		app.back(d);

		d = open(video, app.s(R.string.encoder));
		// the stand-in's two encoders
		String other = p.getString(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME).equals(PhoneStandIn.VIDEO_ENCODER) ? PhoneStandIn.SURFACE_VIDEO_ENCODER : PhoneStandIn.VIDEO_ENCODER;
		click(d, other);
		assertEquals(other, p.getString(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME));
		sent("OptionsVideoEncoder:START");
		app.back(d);

		// orientation is stored and applied when its dialog closes
		d = open(video, app.s(R.string.orientation));
		click(d, app.s(R.string.portrait_only));
		// Clicking portrait only sends nothing; the store, the activity's requested orientation
		// and the command all follow the back press.
		sent("");
		app.back(d);
		assertTrue(p.getBoolean(VideoPrefKey.VIDEO_ORIENTATION));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.host.get().getRequestedOrientation());
		sent("OptionsVideoOrientation:START");

		// overlay switches restart at once, the signature when the dialog closes
		d = open(video, app.s(R.string.overlay_info));
		boolean battery = p.getBoolean(VideoPrefKey.VIDEO_BATTERY_STAMP);
		click(d, app.s(R.string.battery_info));
		// The battery switch flips the stored boolean and sends a restart at once.
		assertEquals(!battery, p.getBoolean(VideoPrefKey.VIDEO_BATTERY_STAMP));
		sent("OptionsVideoStamps:START");
		((EditText) d.findViewById(R.id.dialogOptionsItemEditEdit)).setText("cam 1");
		app.back(d);
		// The signature text is read from its field only when the dialog closes, which sends a
		// second Stamps restart.
		assertEquals("cam 1", p.getString(VideoPrefKey.VIDEO_STAMP));
		sent("OptionsVideoStamps:START");

		// the method is stored when its dialog closes
		int method = p.getInt(VideoPrefKey.VIDEO_CAPTURE_METHOD);
		d = open(video, app.s(R.string.capture_method));
		// The row for the other method is clicked, so the stored value flips: 0 becomes 1 and 1
		// becomes 0.
		click(d, app.s(method == 0 ? R.string.data_buffer : R.string.glsurface));
		sent("");
		app.back(d);
		assertEquals(1 - method, p.getInt(VideoPrefKey.VIDEO_CAPTURE_METHOD));
		sent("OptionsVideoCapture:START");
		// closeAll closes the whole stack from the video dialog down.
		app.closeAll(video);
	}

	@Test
	public void aspectRatioLimitsResolutions() {
		Dialog video = video();
		Dialog d = open(video, app.s(R.string.aspect_ratio));
		click(d, "16x9");
		app.back(d);
		// The 16x9 row is stored as index 1, and the active size moves to 640x360.
		assertEquals(1, p.getInt(VideoPrefKey.VIDEO_ASPECT_RATIO));
		assertEquals("640x360", p.getString(VideoPrefKey.VIDEO_ACTIVE_RESOLUTION));
		sent("OptionsVideoAspectRatio:START");

		// the 16:9 presets up to the largest camera size
		d = open(video, app.s(R.string.resolution));
		// These 16:9 presets stop at 1280x720, the largest camera size.
		assertEquals("426x240\n640x360\n768x432\n854x480\n1280x720\n", rows(d));
		click(d, "854x480");
		assertEquals("854x480", p.getString(VideoPrefKey.VIDEO_ACTIVE_RESOLUTION));
		sent("OptionsVideoResolution:START");
		app.back(d);

		// "all" goes back to the default size and the cameras' own list
		d = open(video, app.s(R.string.aspect_ratio));
		click(d, app.s(R.string.all));
		app.back(d);
		// Choosing "all" sets the size back to 640x480.
		assertEquals("640x480", p.getString(VideoPrefKey.VIDEO_ACTIVE_RESOLUTION));
		sent("OptionsVideoAspectRatio:START");
		assertEquals("320x240 (4:3)\n640x480 (4:3)\n1280x720 (16:9)\n", rows(open(video, app.s(R.string.resolution))));
	}

	@Test
	public void aspectRatioStoredPastTheListStillTakesATap() {
		Dialog video = video();
		// Index 3 is stored before the dialog opens, to see that a stored value beyond the listed
		// rows still lets a tap select 16x9.
		p.putInt(VideoPrefKey.VIDEO_ASPECT_RATIO, 3);
		Dialog d = open(video, app.s(R.string.aspect_ratio));
		click(d, "16x9");
		assertEquals(1, p.getInt(VideoPrefKey.VIDEO_ASPECT_RATIO));
	}

	@Test
	public void numberFieldsKeepOldValueWhenEmpty() throws Exception {
		Dialog video = video();
		sent("");
		Dialog d = open(video, app.s(R.string.bitrate));
		TextView field = d.findViewById(R.id.dialogOptionsItemExEditEdit);
		// The field opens showing the default bitrate, which Reset must put back later.
		String def = field.getText().toString();
		field.setText("999");
		app.back(d);
		// Bitrate overrides live in a JSON object keyed by getBitrateKey for the encoder's
		// settings.
		String key = VideoEncoder2.getBitrateKey(new EncoderConfig());
		assertEquals(999, p.getJson(VideoPrefKey.VIDEO_BITRATE_HASH).getInt(key));
		sent("OptionsVideoBitrate:START");

		d = open(video, app.s(R.string.bitrate));
		field = d.findViewById(R.id.dialogOptionsItemExEditEdit);
		assertEquals("999", field.getText().toString());
		field.setText("");
		app.back(d);
		// An emptied field keeps the stored 999 and sends no restart.
		assertEquals(999, p.getJson(VideoPrefKey.VIDEO_BITRATE_HASH).getInt(key));
		sent("");

		// Reset types the default, which removes the override
		d = open(video, app.s(R.string.bitrate));
		click(d, app.s(R.string.reset));
		assertEquals(def, ((TextView) d.findViewById(R.id.dialogOptionsItemExEditEdit)).getText().toString());
		app.back(d);
		// After Reset the field holds the default, and closing removes the key instead of storing
		// the default.
		assertFalse(p.getJson(VideoPrefKey.VIDEO_BITRATE_HASH).has(key));
		sent("OptionsVideoBitrate:START");

		d = open(video, app.s(R.string.keyframe));
		field = d.findViewById(R.id.dialogOptionsItemExEditEdit);
		field.setText("");
		app.back(d);
		// An empty keyframe field leaves the key absent, so nothing is sent.
		assertFalse(p.contains(VideoPrefKey.VIDEO_KEYFRAME_INTERVAL));
		sent("");
		d = open(video, app.s(R.string.keyframe));
		((TextView) d.findViewById(R.id.dialogOptionsItemExEditEdit)).setText("5");
		app.back(d);
		// Typing 5 stores it and sends the keyframe restart.
		assertEquals(5, p.getInt(VideoPrefKey.VIDEO_KEYFRAME_INTERVAL));
		sent("OptionsVideoKeyframe:START");
	}

	@Test
	public void audioChoicesReachCapture() {
		app = new DialogDriver().start();
		p = CoreApplication.getPrefs();
		Dialog opts = app.press(Resources2.Ids.mainOptions);
		Dialog audio = open(opts, app.s(R.string.audio));
		sent("");
		// Enabling the microphone stores true, and the audio command carries the new state as its
		// argument.
		click(audio, app.s(R.string.enable_mic));
		assertTrue(p.getBoolean(AudioPrefKey.AUDIO_ENABLED));
		sent("OptionsAudio:START[true]");
		click(audio, app.s(R.string.stereo));
		assertTrue(p.getBoolean(AudioPrefKey.AUDIO_STEREO));
		sent("OptionsAudio:START[true]");

		// the microphone's rates, highest first
		Dialog d = open(audio, app.s(R.string.sampling_rate));
		// The sampling rates run from 48000 down to 8000.
		assertEquals("48000\n44100\n32000\n22050\n16000\n11025\n8000\n", rows(d));
		click(d, "44100");
		assertEquals(44100, p.getInt(AudioPrefKey.AUDIO_RATE));
		sent("OptionsAudioRate:START[true]");
		// closeAll from the rate dialog closes the audio and options dialogs under it too.
		app.closeAll(d);
	}

	@Test
	public void publishAddressAndAbout() {
		app = new DialogDriver().start();
		p = CoreApplication.getPrefs();
		Dialog opts = app.press(Resources2.Ids.mainOptions);
		// The main options list has exactly these four rows, in this order.
		assertEquals(app.s(R.string.video) + "\n" + app.s(R.string.audio) + "\n" + app.s(R.string.publish_address) + "\n" + app.s(R.string.about) + "\n", rows(opts));
		Dialog d = open(opts, app.s(R.string.publish_address));
		((EditText) d.findViewById(R.id.dialogOptionsDestURL)).setText("rtmp://127.0.0.1:1935/live");
		((EditText) d.findViewById(R.id.dialogOptionsDestStreamName)).setText("cam");
		// Closing the dialog stores the URL and stream name typed into it.
		app.back(d);
		assertEquals("rtmp://127.0.0.1:1935/live", p.getString(NetConfigKey.NET_URL));
		assertEquals("cam", p.getString(NetConfigKey.NET_STREAM_NAME));

		d = open(opts, app.s(R.string.about));
		assertEquals(CoreApplication.getAppVersion(), ((TextView) d.findViewById(R.id.dialogOptionsAboutVersion)).getText().toString());
		d.findViewById(R.id.dialogOptionsAboutSend).performClick();
		// settle lets the posted dialog changes run before they are checked.
		settle();
		// Send closes the options and opens the message dialog as a new root
		assertFalse(opts.isShowing());
		Dialog msg = latest();
		assertTrue(msg.isShowing() && msg.findViewById(R.id.dialogSendMsgText) != null);
		// The new message dialog keeps the controls paused, although the options stack it came
		// from is closed.
		assertEquals("controls paused", View.INVISIBLE, app.startButton().getVisibility());
		click(msg, app.s(R.string.close));
		// The controls come back only after the last dialog closes; the wait allows up to 20 s.
		assertTrue("controls resumed", AppHost.waitFor(20000, () -> app.startButton().getVisibility() == View.VISIBLE));
	}

	@Test
	public void changeOptionsAfterErrorOffersEffectsAndCamera() {
		app = new DialogDriver().start();
		p = CoreApplication.getPrefs();
		// a capture part reports a failure: the error dialog offers to change the options
		app.host.service.get().getCaptureService().getCaptureClient().reportError("CameraController", "cannot open");
		assertTrue(AppHost.waitFor(20000, () -> latest() != null && latest().isShowing()));
		Dialog error = latest();
		click(error, app.s(R.string.change_options));
		Dialog opts = latest();
		assertTrue(opts.isShowing() && !error.isShowing());
		// The options opened from the error include Effects and Active camera, one after the
		// other.
		assertTrue(rows(opts).contains(app.s(R.string.effects) + "\n" + app.s(R.string.active_camera) + "\n"));

		Dialog d = open(opts, app.s(R.string.active_camera));
		assertEquals(app.s(R.string.back_camera) + "\n" + app.s(R.string.front_camera) + "\n", rows(d));
		sent("");
		click(d, app.s(R.string.front_camera));
		// The front camera row is stored as index 1.
		assertEquals(1, p.getInt(CameraKey.CAMERA_ACTIVE_CAMERA));
		sent("OptionsVideoActiveCamera:START");
		app.back(d);

		// Effects opens on the options, listing the camera now chosen
		d = open(opts, app.s(R.string.effects));
		// Effects opens its own dialog, and its first row names the front camera just chosen.
		assertTrue(d != opts && rows(d).startsWith(app.s(R.string.front_camera) + "\n"));
	}
}
