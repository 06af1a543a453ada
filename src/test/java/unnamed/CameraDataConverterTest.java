/*
 * Checks how the camera-frame converter fits an NV21 camera frame into a 640x480 encoder frame,
 * run under Robolectric. The converter helper stores preferences that give one encoder in a chosen
 * colour format and one camera with a single size, then builds the converter from a fresh
 * VideoConfig. cameraFrame fills every byte from its own position, so each output byte can be
 * traced back to the pixel it came from. One test crops a 1280x720 frame from its centre into a
 * semi-planar layout. The other centres a 320x240 frame on black in a planar layout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CameraDataConverter crops or pads the camera frame and lays out the chroma. */
@RunWith(RobolectricTestRunner.class)
public class CameraDataConverterTest {
	private ThreadLogger logger;

	/**
	 * Runs before each test: it raises the application's service count and builds the logger that
	 * every converter in this class uses.
	 */
	@Before
	public void setUp() throws Exception {
		((CoreApplication) RuntimeEnvironment.getApplication()).adjustServiceCount(true);
		// Both listener methods are empty, so anything the converter reports through this logger
		// is dropped.
		logger = new MessageThread("ConverterTest", new MessageListener() {
			public void onMessage(String type, Object param, Object... args) {}
			public void onEvent(String type, MessageType param, Object... args) {}
		}, true).createLogger();
	}

	/** A 640x480 encoder in the given colour format, the camera having only the given size. */
	private CameraDataConverter converter(int colorFormat, String cameraSize) throws Exception {
		PrefStore prefs = CoreApplication.getPrefs();
		// The encoder size is fixed at 640x480, and every expected length and offset below follows
		// from it.
		prefs.putString(VideoPrefKey.VIDEO_ACTIVE_RESOLUTION, "640x480");
		prefs.putString(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME, "enc");
		prefs.putInt(VideoPrefKey.VIDEO_CAPTURE_METHOD, 1);
		// Format key '1' of the only encoder carries the colour format under test; the two tests
		// show semi-planar giving interleaved U/V and planar giving separate planes.
		prefs.putJson(VideoPrefKey.VIDEO_ENCODER_LIST, new JSONObject("{encoders:[{name:enc,mime:'video/avc',formats:{'1':" + colorFormat + "}}]}"));
		// Camera index 0 supports only this size, which becomes the input frame size that convert
		// expects.
		prefs.putString(PrefStore.keyWithIndex(CameraKey.CAMERA__SUPPORT_RESOLUTIONS, 0), cameraSize);
		prefs.putString(PrefStore.keyWithIndex(CameraKey.CAMERA__SUPPORT_FPS, 0), "15-30");
		return new CameraDataConverter(new VideoConfig(), logger, ImageFormat.NV21);
	}

	/** NV21: luma from the position, chroma pairs V then U from the chroma position. */
	private static byte[] cameraFrame(int width, int height) {
		// NV21 is width*height luma plus half as much chroma; for 1280x720 that is 921600 + 460800
		// = 1382400 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// Each luma byte is x*7 + y*13 + 1, cut to a byte, so neighbouring pixels differ and a
		// crop off by even one pixel fails the comparison.
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) frame[y * width + x] = (byte) (x * 7 + y * 13 + 1);
		// There is one chroma pair for each 2x2 block of luma: height/2 rows of width/2 pairs,
		// each row width bytes long.
		for (int y = 0; y < height / 2; y++)
			for (int x = 0; x < width / 2; x++) {
				frame[width * height + y * width + 2 * x] = v(x, y);
				frame[width * height + y * width + 2 * x + 1] = u(x, y);
			}
		return frame;
	}

	/**
	 * V and U use different formulas, so swapping them is caught; for example, at chroma (1,0) V
	 * is 1 and U is 53.
	 */
	private static byte v(int x, int y) {
		return (byte) (x + 2 * y);
	}

	private static byte u(int x, int y) {
		return (byte) (3 * x + y + 50);
	}

	@Test
	public void largerCameraFrameIsCroppedFromItsCentreIntoSemiPlanar() throws Exception {
		// 1280x720 down to 640x480 means a centre crop offset of (1280-640)/2 = 320 columns and
		// (720-480)/2 = 120 rows.
		CameraDataConverter converter = converter(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, "1280x720");
		byte[] in = cameraFrame(1280, 720);
		byte[] out = converter.convert(in);
		converter.close();
		// 640*480*3/2 = 460800 bytes: the output has the encoder's size, not the camera's.
		assertEquals(640 * 480 * 3 / 2, out.length);
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++) assertEquals(in[(y + 120) * 1280 + x + 320], out[y * 640 + x]);
		// NV12: U then V, from the centre of the camera's chroma
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 320; x++) {
				// The chroma offsets are half the luma ones, 160 columns and 60 rows; in the
				// output U is the even byte of each pair and V the odd one.
				assertEquals(u(x + 160, y + 60), out[640 * 480 + y * 640 + 2 * x]);
				assertEquals(v(x + 160, y + 60), out[640 * 480 + y * 640 + 2 * x + 1]);
			}
	}

	@Test
	public void smallerCameraFrameIsCentredOnBlackIntoPlanar() throws Exception {
		// A smaller camera is padded, not scaled: it is offset by (640-320)/2 = 160 columns and
		// (480-240)/2 = 120 rows.
		CameraDataConverter converter = converter(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, "320x240");
		byte[] in = cameraFrame(320, 240);
		byte[] out = converter.convert(in);
		converter.close();
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++) {
				// The picture covers columns 160 to 479 and rows 120 to 359; every other luma byte
				// must be 0.
				boolean inside = x >= 160 && x < 480 && y >= 120 && y < 360;
				// The x,y message points to the first pixel that differs.
				assertEquals(x + "," + y, inside ? in[(y - 120) * 320 + x - 160] : 0, out[y * 640 + x]);
			}
		// I420: the U plane, then the V plane; neutral chroma around the picture
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 320; x++) {
				// Each chroma plane is 320x240, and the 160x120 picture sits in it at offset
				// (80,60).
				boolean inside = x >= 80 && x < 240 && y >= 60 && y < 180;
				// The U plane starts right after the luma, at byte 307200, with 320 bytes per row.
				assertEquals(inside ? u(x - 80, y - 60) : (byte) 0x80, out[640 * 480 + y * 320 + x]);
				// The V plane starts at 640*480*5/4 = 384000, after the 76800 bytes of the U
				// plane.
				assertEquals(inside ? v(x - 80, y - 60) : (byte) 0x80, out[640 * 480 * 5 / 4 + y * 320 + x]);
			}
	}
}
