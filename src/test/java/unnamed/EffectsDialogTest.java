/*
 * Robolectric tests that drive the Effects dialogs with the DialogDriver helpers (press, open,
 * click, drag, back, closeAll, rows, sent). After each step they check the value stored in
 * PrefStore and the messages handed to sent, written space-separated and in order, with an empty
 * string where none are expected. Each test starts its own driver in app, and tearDown stops its
 * host. p is read only after start, so it is the running app's store. The camera group sends with
 * mode 1, video with 2 and audio with 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.DialogDriver.*;

import android.app.Dialog;
import android.media.audiofx.AudioEffect;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioEffect;

/**
 * The Effects button's dialogs, opened through their menus, store each choice and send
 * the capture UPDATE_CAPTURE with their group's mode; child dialogs return to their parent.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsDialogTest {
	/**
	 * Null until a test starts the driver, so tearDown has nothing to stop when start itself
	 * failed.
	 */
	private DialogDriver app;
	private PrefStore p;

	@After
	public void tearDown() {
		if (app != null) app.host.stop();
	}

	/**
	 * Builds the expected text of a dialog's rows in the form rows returns: each label followed by
	 * "\n", so lines(R.string.zoom, R.string.reset) gives two newline-ended labels.
	 */
	private String lines(int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids) out.append(app.s(id)).append('\n');
		return out.toString();
	}

	/**
	 * Joins the slider's start, centre and end captions with single spaces, for example "0% 50%
	 * 100%" after the zoom drag.
	 */
	private static String labels(Dialog d) {
		return ((TextView) d.findViewById(R.id.dialogOptionsSeekbarTextViewStart)).getText() + " "
				+ ((TextView) d.findViewById(R.id.dialogOptionsSeekbarTextViewCenter)).getText() + " "
				+ ((TextView) d.findViewById(R.id.dialogOptionsSeekbarTextViewEnd)).getText();
	}

	@Test
	public void cameraSettingsReachCamera() throws Exception {
		app = new DialogDriver().start();
		p = CoreApplication.getPrefs();
		Dialog ef = app.press(Resources2.Ids.mainEffects);
		// While the Effects dialog is open, the start button is hidden but keeps its place in the
		// layout.
		assertEquals("controls paused", View.INVISIBLE, app.startButton().getVisibility());
		Dialog cs = open(ef, app.s(R.string.back_camera));
		assertFalse("parent hidden while its child shows", ef.isShowing());
		assertEquals(lines(R.string.flash_mode, R.string.zoom, R.string.stabilization, R.string.color_effect, R.string.scene_mode,
				R.string.white_balance, R.string.antibanding, R.string.focus_mode, R.string.exposure_compensation, R.string.reset), rows(cs));
		// Opening dialogs sends nothing, so every later message comes from a choice.
		sent("");
		click(cs, app.s(R.string.flash_mode));
		assertTrue(p.getIndexedBoolean(CameraKey.CAMERA__FLASH_MODES, 0, false));
		sent("DialogCameraEffects:UPDATE_CAPTURE[1]");

		// A child dialog sends under its own name (DialogCameraMisc) but with its group's mode 1.
		Dialog d = open(cs, app.s(R.string.color_effect));
		assertEquals("None\nMono\nNegative\nSepia\n", rows(d));
		click(d, "Mono");
		assertEquals("mono", p.getIndexedString(CameraKey.CAMERA__COLOR_EFFECT, 0, null));
		sent("DialogCameraMisc:UPDATE_CAPTURE[1]");
		app.back(d);
		assertTrue("child returns to its parent", cs.isShowing());

		// zoom ratios 100..200 shown as 0..100 %
		d = open(cs, app.s(R.string.zoom));
		assertEquals("0% 0% 100%", labels(d));
		// The zoom is stored as the bar's own 0..100 position: a drag to 50 stores 50 and moves
		// the centre caption to 50%.
		drag(d, 0, 50);
		assertEquals(50, p.getIndexedInt(CameraKey.CAMERA__ZOOM, 0, -1));
		assertEquals("0% 50% 100%", labels(d));
		sent("DialogZoom:UPDATE_CAPTURE[1]");
		app.back(d);

		// exposure -6..6 on a bar of 0..12
		d = open(cs, app.s(R.string.exposure_compensation));
		SeekBar bar = d.findViewById(R.id.dialogOptionsSeekbar);
		// The bar holds 13 positions, and progress 6 is exposure 0, so a drag to 8 stores 8, which
		// the captions read as +2.
		assertEquals(12, bar.getMax());
		assertEquals(6, bar.getProgress());
		assertEquals("-6 0 6", labels(d));
		drag(d, 0, 8);
		assertEquals(8, p.getIndexedInt(CameraKey.CAMERA__EXPOSURE, 0, -1));
		sent("DialogExposure:UPDATE_CAPTURE[1]");
		app.back(d);

		// Reset clears the camera's choices and reopens it
		click(cs, app.s(R.string.reset));
		assertFalse(p.getIndexedBoolean(CameraKey.CAMERA__FLASH_MODES, 0, false));
		assertEquals(null, p.getIndexedString(CameraKey.CAMERA__COLOR_EFFECT, 0, null));
		assertEquals(-1, p.getIndexedInt(CameraKey.CAMERA__ZOOM, 0, -1));
		sent("DialogCameraEffects:UPDATE_CAPTURE[1] DialogCameraEffects:UPDATE_CAPTURE");
		app.back(cs);
		assertTrue(ef.isShowing());
		// Every dialog has to be closed before the main screen's switch button can be used.
		app.closeAll(ef);

		// the front camera lists only what it supports
		app.host.get().findViewById(Resources2.Ids.mainSwitch).performClick();
		// The camera switch restarts capture, which is ready again only when the start button
		// shows.
		assertTrue(AppHost.waitFor(20000, () -> app.startButton().getVisibility() == View.VISIBLE));
		cs = open(app.press(Resources2.Ids.mainEffects), app.s(R.string.front_camera));
		// The front camera offers six of the back camera's ten rows; flash, zoom, stabilization
		// and scene mode are left out.
		assertEquals(lines(R.string.color_effect, R.string.white_balance, R.string.antibanding, R.string.focus_mode,
				R.string.exposure_compensation, R.string.reset), rows(cs));
	}

	@Test
	public void videoEffectsWithGlMethodOnly() {
		app = new DialogDriver().start();
		p = CoreApplication.getPrefs();
		// The Video effects row is listed only for capture method 0, so the assertion checks both
		// directions against the stored method.
		int method = p.getInt(VideoPrefKey.VIDEO_CAPTURE_METHOD);
		Dialog ef = app.press(Resources2.Ids.mainEffects);
		assertEquals(method == 0, rows(ef).contains(app.s(R.string.video_effects)));
		app.closeAll(ef);
		// For any other method, the test switches to GL surface through the Options dialogs, and
		// closing the capture method dialog sends START.
		if (method != 0) {
			Dialog video = open(app.press(Resources2.Ids.mainOptions), app.s(R.string.video));
			Dialog d = open(video, app.s(R.string.capture_method));
			click(d, app.s(R.string.glsurface));
			app.back(d);
			sent("OptionsVideoCapture:START");
			app.closeAll(video);
		}

		Dialog ve = open(app.press(Resources2.Ids.mainEffects), app.s(R.string.video_effects));
		assertEquals(lines(R.string.saturation, R.string.brightness_contrast, R.string.color_balance, R.string.monochrome,
				R.string.negative, R.string.reset), rows(ve));
		sent("");
		// Slider 0 of this dialog is saturation; its value is stored unchanged, and the group's
		// mode is 2.
		drag(ve, 0, 80);
		assertEquals(80, p.getInt(VideoPrefKey.VIDEO_EFFECT_SATURATION));
		sent("DialogVideoEffects:UPDATE_CAPTURE[2]");
		click(ve, app.s(R.string.negative));
		assertTrue(p.getBoolean(VideoPrefKey.VIDEO_EFFECT_NEGATIVE));
		sent("DialogVideoEffects:UPDATE_CAPTURE[2]");

		Dialog d = open(ve, app.s(R.string.brightness_contrast));
		// In the brightness and contrast dialog, slider 1 is contrast.
		drag(d, 1, 30);
		assertEquals(30, p.getInt(VideoPrefKey.VIDEO_EFFECT_CONTRAST));
		sent("DialogBrightnessContrast:UPDATE_CAPTURE[2]");
		app.back(d);
		assertTrue(ve.isShowing());

		// Reset: the negative switch turning off, then the group's update
		click(ve, app.s(R.string.reset));
		// Reset sets both sliders back to 50 and turns the switch off; that switch sends one
		// message and the group's reset sends another.
		assertEquals(50, p.getInt(VideoPrefKey.VIDEO_EFFECT_SATURATION));
		assertEquals(50, p.getInt(VideoPrefKey.VIDEO_EFFECT_CONTRAST));
		assertFalse(p.getBoolean(VideoPrefKey.VIDEO_EFFECT_NEGATIVE));
		sent("DialogVideoEffects:UPDATE_CAPTURE[2] DialogVideoEffects:UPDATE_CAPTURE[2]");
	}

	@Test
	public void audioEffectsAndResetOfAll() {
		// The two effects must be registered before the app starts, so that the audio dialog lists
		// the echo canceler and noise suppressor rows.
		ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_AEC.toString(), "00000000-0000-0000-0000-000000000001", AudioEffect.EFFECT_PRE_PROCESSING, "aec", "stand-in"));
		ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_NS.toString(), "00000000-0000-0000-0000-000000000002", AudioEffect.EFFECT_PRE_PROCESSING, "ns", "stand-in"));
		app = new DialogDriver().start();
		p = CoreApplication.getPrefs();
		Dialog ef = app.press(Resources2.Ids.mainEffects);
		assertFalse("microphone off", rows(ef).contains(app.s(R.string.audio_effects)));
		app.closeAll(ef);
		Dialog audio = open(app.press(Resources2.Ids.mainOptions), app.s(R.string.audio));
		// Enabling the microphone makes the audio group appear in Effects and sends START[true].
		click(audio, app.s(R.string.enable_mic));
		sent("OptionsAudio:START[true]");
		app.closeAll(audio);

		ef = app.press(Resources2.Ids.mainEffects);
		Dialog ae = open(ef, app.s(R.string.audio_effects));
		assertEquals(lines(R.string.microphone_mute, R.string.sensitivity, R.string.effect_echo_canceler,
				R.string.effect_noise_suppressor, R.string.reset), rows(ae));
		click(ae, app.s(R.string.microphone_mute));
		assertTrue(p.getBoolean(AudioPrefKey.AUDIO_MUTE));
		sent("DialogAudioEffects:UPDATE_CAPTURE[4]");
		click(ae, app.s(R.string.effect_noise_suppressor));
		// The noise suppressor choice is stored as the whole int value of AUDIO_EFFECTS.
		assertEquals(AudioEffects.NOISE_SUPPRESSOR, p.getInt(AudioPrefKey.AUDIO_EFFECTS));
		sent("DialogAudioEffects:UPDATE_CAPTURE[4]");
		drag(ae, 0, 70);
		assertEquals(70, p.getInt(AudioPrefKey.AUDIO_SENSITIVITY));
		sent("DialogAudioEffects:UPDATE_CAPTURE[4]");

		// Reset: the mute switch turning off, then one update for the group
		click(ae, app.s(R.string.reset));
		assertFalse(p.getBoolean(AudioPrefKey.AUDIO_MUTE));
		assertEquals(0, p.getInt(AudioPrefKey.AUDIO_EFFECTS));
		// Reset removes the sensitivity key rather than storing a default value.
		assertFalse(p.contains(AudioPrefKey.AUDIO_SENSITIVITY));
		sent("DialogAudioEffects:UPDATE_CAPTURE[4] DialogAudioEffects:UPDATE_CAPTURE[4]");
		// After a reset, a choice still sends its own update.
		click(ae, app.s(R.string.effect_echo_canceler));
		sent("DialogAudioEffects:UPDATE_CAPTURE[4]");
		app.back(ae);

		// the Reset of the Effects dialog clears every group with one update of all
		Dialog cs = open(ef, app.s(R.string.back_camera));
		Dialog d = open(cs, app.s(R.string.color_effect));
		click(d, "Mono");
		app.back(d);
		app.back(cs);
		// The Mono choice was sent as the dialogs were closed; nothing more arrives until the
		// reset.
		sent("DialogCameraMisc:UPDATE_CAPTURE[1]");
		// The Effects reset clears the camera, video and audio groups and sends a single message
		// with mode 7, the sum of the group modes 1, 2 and 4.
		click(ef, app.s(R.string.reset));
		assertEquals(0, p.getInt(AudioPrefKey.AUDIO_EFFECTS));
		assertEquals(null, p.getIndexedString(CameraKey.CAMERA__COLOR_EFFECT, 0, null));
		assertEquals(50, p.getInt(VideoPrefKey.VIDEO_EFFECT_SATURATION));
		sent("DialogEffects:UPDATE_CAPTURE[7]");
	}
}
