/*
 * Runs the app end to end under Robolectric and streams over RTMP to the local server provided by
 * PublishTestBase, checking its byte counts and stream statistics through number and stream.
 * startApp launches the app and waits until the status text shows a size and a non-zero fps with a
 * camera open; startStreaming sets the address and presses start. Reflection helpers reach the
 * encoder inside the service's preview and the camera in CameraController's static field. The
 * tests check the first start's probing, options reaching the encoder format, padding of a smaller
 * camera, camera switching, stamps, the AVC configuration the server sees, and an encoder started
 * before any converter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Capture method 1 from the app's start, streaming to nginx. */
@RunWith(RobolectricTestRunner.class)
public class CaptureAppTest extends PublishTestBase {
	/**
	 * The stream name is unique for each test instance, so byte counts left by earlier streams on
	 * the same server do not count.
	 */
	private final String name = "cam" + System.nanoTime();

	private String status() {
		// The tests match this status text against "WxH, fps: N", and once streaming against the
		// same followed by ", Nkbps".
		return ((TextView) host.get().findViewById(Resources2.Ids.mainStatText)).getText().toString();
	}

	private CaptureService service() {
		return host.service.get().getCaptureService();
	}

	private VideoEncoder2 encoder() {
		// Two reflection steps: the service's preview field, then the encoder field inside it.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(service(), "preview"), "encoder");
	}

	private static Camera camera() {
		return ReflectionHelpers.getStaticField(CameraController.class, "camera");
	}

	/** The open camera previews into the surface of the view the activity shows. */
	private boolean previewShown(int cameraId) {
		ViewGroup container = (ViewGroup) host.get().findViewById(Resources2.Ids.mainCaptureLayout);
		Camera camera = camera();
		// True only when a camera is open, the layout holds exactly one PreviewSurfaceView, the
		// last opened camera id matches, the camera is previewing, and its display is that view's
		// holder.
		return camera != null && container.getChildCount() == 1 && container.getChildAt(0) instanceof PreviewSurfaceView
				&& ShadowCamera.getLastOpenedCameraId() == cameraId && shadowOf(camera).isPreviewing()
				&& shadowOf(camera).getPreviewDisplay() == ((SurfaceView) container.getChildAt(0)).getHolder();
	}

	private void startApp() {
		// counts of an earlier app in this process
		Counters.setTag(null);
		Counters.getRates();
		launch();
		// The regex requires an fps that starts with 1-9, so a status showing fps 0 keeps the wait
		// going.
		assertTrue(status(), AppHost.waitFor(20000, () -> status().matches("\\d+x\\d+, fps: [1-9]\\d*") && camera() != null));
	}

	private void startStreaming() {
		setAddress("rtmp://127.0.0.1:" + port + "/live", name);
		start.performClick();
		// More than 50000 bytes received by the server shows that encoded data is flowing.
		assertTrue(AppHost.waitFor(10000, () -> number(name, "bytes_in") > 50000));
	}

	// a frame the converter handed to the encoder
	private byte[] encoderInput(int width, int height) {
		ByteBuffer[] buffers = encoder().getCodec().getInputBuffers();
		byte[] frame = new byte[width * height * 3 / 2];
		// duplicate() gives a separate position over the same content, so reading the frame does
		// not move the codec's own input buffer; only buffer 0 is read.
		buffers[0].duplicate().get(frame);
		return frame;
	}

	@Test
	public void firstStartProbesPreviewsAndEncodes() throws Exception {
		startApp();
		PrefStore prefs = prefs();
		// These values come from probing the cameras at the first start and are stored per camera
		// index.
		assertEquals(2, prefs.getInt(CameraKey.CAMERA_NUMBER_OF_CAMERAS));
		assertEquals("320x240,640x480,1280x720", prefs.getStringIndexed(CameraKey.CAMERA__SUPPORT_RESOLUTIONS, 0));
		assertEquals("15-15,15-30", prefs.getStringIndexed(CameraKey.CAMERA__SUPPORT_FPS, 1));
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, prefs.getIntIndexed(CameraKey.CAMERA__FACING, 1));
		assertEquals("100,25,25,25,25", prefs.getStringIndexed(CameraKey.CAMERA__SUPPORT_ZOOMS, 0));
		assertEquals(0, prefs.getInt(CameraKey.CAMERA_ACTIVE_CAMERA));
		assertEquals(PhoneStandIn.VIDEO_ENCODER, prefs.getString(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME));
		assertEquals(21, new EncoderList().load().getFormats(PhoneStandIn.VIDEO_ENCODER).getInt("1"));
		assertEquals(1, prefs.getInt(VideoPrefKey.VIDEO_CAPTURE_METHOD));
		assertTrue(previewShown(0));
		startStreaming();
		// fps of encoded frames and their kbps
		assertTrue(status(), AppHost.waitFor(3000, () -> status().matches("640x480, fps: [1-9]\\d*, [1-9]\\d*kbps")));
	}

	@Test
	public void optionsReachEncoderFormatAndSmallerCameraIsPadded() throws Exception {
		startApp();
		// as the options dialogs store them, then their START
		prefs().putString(VideoPrefKey.VIDEO_ACTIVE_RESOLUTION, "1280x720");
		prefs().putInt(VideoPrefKey.VIDEO_ACTIVE_FPS, 15);
		prefs().putInt(VideoPrefKey.VIDEO_QUALITY, 2);
		prefs().putInt(VideoPrefKey.VIDEO_KEYFRAME_INTERVAL, 5);
		prefs().putJson(VideoPrefKey.VIDEO_BITRATE_HASH, new JSONObject().put("2_1280x720_15", 900));
		prefs().putInt(CameraKey.CAMERA_ACTIVE_CAMERA, 1);
		// START sent as from DialogBitrate restarts capture with the stored options.
		service().getCaptureClient().logEvent("DialogBitrate", CaptureService.CaptureCommand.START);
		// The preview must move to camera 1, the active camera stored above.
		assertTrue(status(), AppHost.waitFor(5000, () -> status().startsWith("1280x720, fps") && previewShown(1)));
		MediaFormat format = encoder().getCodec().getInputFormat();
		assertEquals(1280, format.getInteger(MediaFormat.KEY_WIDTH));
		assertEquals(720, format.getInteger(MediaFormat.KEY_HEIGHT));
		assertEquals(15, format.getInteger(MediaFormat.KEY_FRAME_RATE));
		assertEquals(900 * 1024, format.getInteger(MediaFormat.KEY_BIT_RATE));
		assertEquals(5, format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
		assertEquals(21, format.getInteger(MediaFormat.KEY_COLOR_FORMAT));
		// the front camera's largest size, at 15 fps
		Camera.Parameters params = camera().getParameters();
		assertEquals(640, params.getPreviewSize().width);
		// Camera preview-fps-range is in thousandths of a frame per second, so 15000,15000 is a
		// fixed 15 fps.
		assertEquals("15000,15000", params.get("preview-fps-range"));
		startStreaming();
		// 640x480 centred in 1280x720: black luma around it, the picture inside
		byte[] frame = encoderInput(1280, 720);
		int inside = 0;
		// Only every tenth row and column is sampled.
		for (int y = 0; y < 690; y += 10) {
			for (int x = 0; x < 1280; x += 10) {
				boolean border = y < 120 || y >= 600 || x < 320 || x >= 960;
				if (border) assertEquals(x + "," + y, 0, frame[y * 1280 + x]);
				else if (frame[y * 1280 + x] != 0) inside++;
			}
		}
		// The sampled picture area is 48 rows by 64 columns, 3072 points; more than 2500 of them
		// must be non-zero.
		assertTrue(inside > 2500);
		// Byte 100 of the chroma lies in its first row, which is in the top border, so it holds
		// the neutral value.
		assertEquals((byte) 0x80, frame[1280 * 720 + 100]);
	}

	@Test
	public void switchButtonAndActiveCameraReopenCapture() throws Exception {
		startApp();
		assertTrue(previewShown(0));
		host.get().findViewById(Resources2.Ids.mainSwitch).performClick();
		// The switch button moves the preview to camera 1 and stores it as the active camera.
		assertTrue(AppHost.waitFor(5000, () -> previewShown(1)));
		assertEquals(1, prefs().getInt(CameraKey.CAMERA_ACTIVE_CAMERA));
		Counters.getRates();
		assertTrue(AppHost.waitFor(3000, () -> status().matches("640x480, fps: [1-9]\\d*")));
		// Active camera in options: the choice, then START
		prefs().putInt(CameraKey.CAMERA_ACTIVE_CAMERA, 0);
		// START sent as from DialogCamera, after camera 0 is stored, must bring the preview back
		// to camera 0.
		service().getCaptureClient().logEvent("DialogCamera", CaptureService.CaptureCommand.START);
		assertTrue(AppHost.waitFor(5000, () -> previewShown(0)));
	}

	@Test
	public void stampsAreDrawnIntoConvertedFrames() throws Exception {
		startApp();
		prefs().putBoolean(VideoPrefKey.VIDEO_TIME_STAMP, true);
		prefs().putBoolean(VideoPrefKey.VIDEO_BATTERY_STAMP, true);
		prefs().putBoolean(VideoPrefKey.VIDEO_IP_STAMP, true);
		prefs().putString(VideoPrefKey.VIDEO_STAMP, "Cam1");
		service().getCaptureClient().logEvent("DialogOverlayInfo", CaptureService.CaptureCommand.START);
		assertTrue(AppHost.waitFor(5000, () -> previewShown(0)));
		startStreaming();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Gives the broadcasts time to be handled and new frames time to be converted with the
		// stamp.
		AppHost.run(1500);
		String ip = ((TextView) host.get().findViewById(Resources2.Ids.mainIpText)).getText().toString();
		Date now = new Date();
		// Only this text's width is used below, and it is checked against a 60-column tolerance.
		String text = "90% " + ip + " Cam1 " + DateFormat.getDateInstance(DateFormat.SHORT).format(now) + " "
				+ new SimpleDateFormat(android.text.format.DateFormat.is24HourFormat(RuntimeEnvironment.getApplication()) ? "H:mm:" : "a h:mm:").format(now) + "0";
		TextDataRender render = new TextDataRender();
		render.prepare(0.5f, 640, 480);
		float textWidth = render.createText(text, 2f).getWidth();
		// the stamp: the bottom 20 rows from column 2, text on black (luma 16)
		byte[] frame = encoderInput(640, 480);
		int last = 0;
		// For each column, count the black pixels in the bottom 20 rows; any column with at least
		// 10 of them counts as stamp background, and last ends up as the rightmost such column.
		for (int x = 0; x < 640; x++) {
			int black = 0;
			for (int y = 460; y < 480; y++) black += frame[y * 640 + x] == 16 ? 1 : 0;
			if (black >= 10) last = x;
		}
		// The stamp's right edge must reach at least the text width, and no more than 60 columns
		// beyond it.
		assertTrue(last + " for " + textWidth, last >= textWidth && last < textWidth + 60);
	}

	@Test
	public void encodedFramesReachTheStreamerWithTheirAvcConfig() throws Exception {
		startApp();
		startStreaming();
		long before = number(name, "bytes_in");
		// A further 20000 bytes within 3 s shows that frames keep arriving after the stream has
		// started.
		assertTrue(AppHost.waitFor(3000, () -> number(name, "bytes_in") > before + 20000));
		String stat = stream(name);
		// The server reports the size it read from the stream itself.
		assertEquals(640, number(name, "width"));
		assertEquals(480, number(name, "height"));
		// nginx reads codec, profile and level from the AVC configuration: the stand-in's SPS is
		// Baseline, level 3.1
		assertTrue(stat, stat.contains("<codec>H264</codec><profile>Baseline</profile>"));
		assertTrue(stat, stat.contains("<level>3.1</level>"));
	}

	@Test
	public void encodingStartedBeforeAnyConverterStillFeedsTheEncoder() throws Exception {
		PhoneStandIn.install();
		((CoreApplication) RuntimeEnvironment.getApplication()).adjustServiceCount(true);
		GlWorkerTest.Inbox service = new GlWorkerTest.Inbox();
		ThreadLogger logger = new MessageThread("Service", service, true).createLogger();
		// The camera and encoder configurations are both built first; the test stops at once if
		// either fails.
		assertTrue(CameraTools.initConfig(logger, "sign", prefs()) && VideoEncoderTools.initConfig(logger, "sign", prefs()));
		prefs().putInt(VideoPrefKey.VIDEO_CAPTURE_METHOD, 1);
		VideoConfig config = new VideoConfig();
		VideoEncoder2 encoder = new VideoEncoder2(config, logger);
		// The capture controller is driven directly, without the app's activity or service.
		CaptureController capture = new CaptureController(logger);
		// the encoder set up for an earlier surface, the camera open, no converter yet
		assertTrue(capture.init(config, encoder, false) && encoder.configure());
		final int[] frames = {0};
		// The callback counts encoded output buffers; any count above zero shows that camera
		// frames reached the encoder.
		capture.startEncoding(new GlWorkerTest.Callback() {
			@Override
			public void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {
				frames[0]++;
			}
		});
		capture.startCapture();
		service.next(CaptureService.CaptureCommand.READY_TO_STRIMING);
		assertTrue(AppHost.waitFor(5000, () -> frames[0] > 0));
		capture.stopCapture();
	}
}
