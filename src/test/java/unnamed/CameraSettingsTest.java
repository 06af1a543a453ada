/*
 * Tests how stored camera preferences become android.hardware.Camera parameters, run under
 * Robolectric. The first test runs the whole app through AppHost, stores zoom, exposure, flash,
 * stabilisation and five list settings, sends UPDATE_CAPTURE as a dialog would, and reads the
 * parameters of the camera CameraController holds open; it then resets them and checks the
 * defaults come back. The second checks how CameraOptions maps a stored percentage and offset onto
 * the camera's own zoom and exposure ranges, and that applyParams leaves the camera's values alone
 * when nothing is stored. The third opens, previews and releases one controller twice.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The Effects camera settings reach the open camera; Reset clears them. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
	/**
	 * Only the first test sets this field; tearDown stops the host when it is set.
	 */
	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.stop();
	}

	private static Camera camera() {
		// The open camera is held in a static field of CameraController and read here by
		// reflection; it is null while no camera is open.
		return ReflectionHelpers.getStaticField(CameraController.class, "camera");
	}

	private static String key(CameraKey key) {
		return PrefStore.keyWithIndex(key, 0);
	}

	@Test
	public void effectsSettingsReachCameraAndResetClearsThem() throws Exception {
		host = new AppHost().start();
		// Waits for the camera to be open and previewing, so that the update below acts on a
		// running capture.
		assertTrue(AppHost.waitFor(10000, () -> camera() != null && org.robolectric.Shadows.shadowOf(camera()).isPreviewing()));
		// The capture client is the logger through which commands are sent to the capture service
		// as if from a dialog.
		ThreadLogger service = host.service.get().getCaptureService().getCaptureClient();
		// as the camera settings dialogs store them (zoom in %, exposure as the offset from the minimum)
		PrefStore prefs = CoreApplication.getPrefs();
		prefs.putInt(key(CameraKey.CAMERA__ZOOM), 50).putInt(key(CameraKey.CAMERA__EXPOSURE), 8);
		prefs.putBoolean(key(CameraKey.CAMERA__FLASH_MODES), true).putBoolean(key(CameraKey.CAMERA__STABILIZATION), true);
		String[] values = {"mono", "night", "daylight", "50hz", "infinity"};
		for (int i = 0; i < values.length; i++) prefs.putString(key(CameraParams.listParamKeys[i]), values[i]);
		// what a change in the camera settings dialog sends
		service.logEvent("DialogCameraEffects", CaptureService.CaptureCommand.UPDATE_CAPTURE, new Object[]{CaptureManager.MODE_VIDEO});
		// the camera's parameters are set one after another: wait for the last of them
		assertTrue(AppHost.waitFor(3000, () -> "infinity".equals(camera().getParameters().getFocusMode())));
		Camera.Parameters params = camera().getParameters();
		// 50 % of max zoom 4; offset 8 from -6
		assertEquals(2, params.getZoom());
		// With the range from the comment above, zoom is 4*50/100 = 2 and exposure is -6+8 = 2.
		assertEquals(2, params.getExposureCompensation());
		// A stored true for flash turns into torch mode.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params.getFlashMode());
		assertTrue(params.getVideoStabilization());
		assertEquals("mono night daylight 50hz infinity", params.getColorEffect() + " " + params.getSceneMode() + " "
				+ params.getWhiteBalance() + " " + params.getAntibanding() + " " + params.getFocusMode());
		// Reset in Effects: the stored settings go, then the update for everything
		CameraSettingsDialog.resetCameraDefaults();
		// Sending MODE_ALL after the reset updates everything; the wait also checks that camera()
		// is not null, in case it is read while the camera is closed.
		service.logEvent("DialogEffects", CaptureService.CaptureCommand.UPDATE_CAPTURE, new Object[]{CaptureManager.MODE_ALL});
		assertTrue(AppHost.waitFor(3000, () -> camera() != null && "none".equals(camera().getParameters().getColorEffect())
				&& "auto".equals(camera().getParameters().getFocusMode())));
		params = camera().getParameters();
		// The reset removed the stored key, and did not just zero it.
		assertFalse(prefs.contains(key(CameraKey.CAMERA__ZOOM)));
		// With the keys gone, zoom, exposure, flash and stabilisation all go back to 0, 0, off and
		// false.
		assertEquals(0, params.getZoom());
		assertEquals(0, params.getExposureCompensation());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, params.getFlashMode());
		assertFalse(params.getVideoStabilization());
		assertEquals("auto auto auto", params.getSceneMode() + " " + params.getWhiteBalance() + " " + params.getFocusMode());
	}

	@Test
	public void zoomAndExposureMapOntoTheCameraRange() throws Exception {
		((CoreApplication) RuntimeEnvironment.getApplication()).adjustServiceCount(true);
		PrefStore prefs = CoreApplication.getPrefs();
		prefs.putString(key(CameraKey.CAMERA__SUPPORT_RESOLUTIONS), "640x480");
		prefs.putString(key(CameraKey.CAMERA__SUPPORT_FPS), "15-30");
		prefs.putInt(key(CameraKey.CAMERA__SUPPORT_MAX_ZOOM), 30);
		prefs.putInt(key(CameraKey.CAMERA__SUPPORT_MIN_EXPOSURE), -12);
		// Each case is {zoom %, exposure offset, expected zoom, expected exposure} against a
		// maximum zoom of 30 and a minimum exposure of -12. For example, 50 % gives 15 and an
		// offset of 12 gives -12+12 = 0; 120 % is held at the maximum of 30.
		int[][] cases = {{0, 0, 0, -12}, {50, 12, 15, 0}, {100, 24, 30, 12}, {120, 24, 30, 12}};
		for (int[] c : cases) {
			prefs.putInt(key(CameraKey.CAMERA__ZOOM), c[0]);
			prefs.putInt(key(CameraKey.CAMERA__EXPOSURE), c[1]);
			// A new CameraOptions is built for each case, so it reads the values stored just
			// above.
			CameraOptions options = new CameraOptions(640, 480, 1, true);
			assertEquals("zoom " + c[0], c[2], options.getZoomValue());
			assertEquals("exposure " + c[1], c[3], options.getExposureValue());
		}
		// none stored: the camera keeps its own values
		prefs.remove(key(CameraKey.CAMERA__ZOOM)).remove(key(CameraKey.CAMERA__EXPOSURE));
		// A camera opened directly, without the app, carries the preset zoom 3 and exposure -1.
		Camera.Parameters params = Camera.open(0).getParameters();
		params.setZoom(3);
		params.setExposureCompensation(-1);
		// With no stored zoom or exposure, applyParams must leave the values set just above
		// unchanged.
		CameraParams.applyParams(params, new CameraOptions(640, 480, 1, true));
		assertEquals(3, params.getZoom());
		assertEquals(-1, params.getExposureCompensation());
	}

	@Test
	public void aControllerPreviewsInTheCameraFormatWithBuffersAgainAfterRelease() throws Exception {
		// one encoder and one 640x480 camera, as for the stamps
		new StampTest().setUp();
		// This controller gets its own logger, built on the GlWorkerTest inbox, separate from any
		// app.
		ThreadLogger logger = new MessageThread("CameraSettingsTest", new GlWorkerTest.Inbox(), true).createLogger();
		VideoConfig config = new VideoConfig();
		final int[] frames = {0};
		// onPreviewFrame is overridden only to count frames, so this test checks that frames are
		// delivered and not how they are converted.
		CameraDataConverter converter = new CameraDataConverter(config, logger, ImageFormat.NV21) {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				frames[0]++;
			}
		};
		CameraController controller = new CameraController(config.getCameraOptions(), logger);
		// -1 keeps the camera's format; the same controller then opens its camera again
		for (int i = 0; i < 2; i++) {
			// The counter is reset on each pass, so the second pass has to receive new frames
			// after the camera is opened again.
			frames[0] = 0;
			assertTrue(controller.open(-1));
			assertTrue(controller.startPreview(null, converter));
			// The preview format is still NV21 after each open(-1).
			assertEquals(ImageFormat.NV21, controller.getPreviewFormat());
			assertTrue(AppHost.waitFor(3000, () -> frames[0] > 0));
			// The camera is released before the next pass opens it again; the converter stays open
			// through both passes.
			controller.release();
		}
		converter.close();
	}
}
