/*
 * Tests of the video encoder probe, run against codecs that setUp registers with
 * ShadowMediaCodecList: three 640x480 encoders and one decoder. VideoEncoderTools.initConfig is
 * run first; it writes the active encoder's name into the preferences. EncoderList.load then
 * reports the encoder names and, for each encoder, its colour format by capture method, keyed "0"
 * for surface and "1" for data buffer. EncoderConfig and VideoTools.updateCaptureMethod read and
 * change the stored choice.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.Arrays;
import java.util.HashSet;

/** Which encoders the probe lists, with which colour format for each capture. */
@RunWith(RobolectricTestRunner.class)
public class EncoderListTest {
	private static final int SURFACE = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
	private static final int PLANAR = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
	private static final int SEMI_PLANAR = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
	/**
	 * Built from a MessageThread whose listener does nothing, only so that initConfig has a
	 * logger.
	 */
	private ThreadLogger logger;

	/**
	 * Sets the encoder flag both on the codec info and on its capabilities, so the registered
	 * entry is consistently an encoder or a decoder.
	 */
	private static void addCodec(String name, String mime, boolean encoder, int... colors) {
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(MediaFormat.createVideoFormat(mime, 640, 480)).setIsEncoder(encoder)
						.setColorFormats(colors).build())
				.build());
	}

	@Before
	public void setUp() throws Exception {
		((CoreApplication) RuntimeEnvironment.getApplication()).adjustServiceCount(true);
		logger = new MessageThread("EncoderListTest", new MessageListener() {
			public void onMessage(String type, Object param, Object... args) {}
			public void onEvent(String type, MessageType param, Object... args) {}
		}, true).createLogger();
		// VP8 lists planar before semi-planar, which shows that the capture's own preference
		// decides and not the codec's order.
		addCodec("OMX.test.vp8", MediaFormat.MIMETYPE_VIDEO_VP8, true, PLANAR, SEMI_PLANAR);
		addCodec("OMX.test.avc", MediaFormat.MIMETYPE_VIDEO_AVC, true, PLANAR, SEMI_PLANAR);
		addCodec("OMX.test.surface.avc", MediaFormat.MIMETYPE_VIDEO_AVC, true, SURFACE);
		// A decoder with a usable format, to show that decoders are left out of the list.
		addCodec("OMX.test.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC, false, SEMI_PLANAR);
	}

	@Test
	public void avcEncodersComeFirstEachWithTheFormatItsCaptureTakes() throws Exception {
		assertTrue(VideoEncoderTools.initConfig(logger, "sign", CoreApplication.getPrefs()));
		EncoderList list = new EncoderList().load();
		String[] names = list.getNames();
		// the H.264 encoders first, then the others in the codec list's order; no decoder
		assertEquals(3, names.length);
		// The order between the two H.264 encoders is not fixed, so they are compared as a set.
		assertEquals(new HashSet<String>(Arrays.asList("OMX.test.avc", "OMX.test.surface.avc")), new HashSet<String>(Arrays.asList(names[0], names[1])));
		assertEquals("OMX.test.vp8", names[2]);
		// the capture's own order of formats decides (data buffer: semi-planar before planar)
		assertEquals("{\"1\":" + SEMI_PLANAR + "}", list.getFormats("OMX.test.vp8").toString());
		assertEquals("{\"1\":" + SEMI_PLANAR + "}", list.getFormats("OMX.test.avc").toString());
		assertEquals("{\"0\":" + SURFACE + "}", list.getFormats("OMX.test.surface.avc").toString());
		// no stored choice and no platform default: the first entry
		assertEquals(names[0], CoreApplication.getPrefs().getString(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME));
	}

	@Test
	public void storedEncoderStaysAndAnotherMethodPicksAnEncoderThatTakesIt() throws Exception {
		PrefStore prefs = CoreApplication.getPrefs();
		// The stored VP8 encoder is kept for method 1, because VP8 has a buffer format.
		prefs.putString(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME, "OMX.test.vp8");
		prefs.putInt(VideoPrefKey.VIDEO_CAPTURE_METHOD, 1);
		assertTrue(VideoEncoderTools.initConfig(logger, "sign", prefs));
		EncoderConfig config = new EncoderConfig();
		assertEquals("OMX.test.vp8", config.getName());
		assertEquals(MediaFormat.MIMETYPE_VIDEO_VP8, config.getMime());
		assertEquals(SEMI_PLANAR, config.getColorFormat());
		// Switching to method 0 replaces VP8, which has no surface format, with the only encoder
		// that offers one.
		VideoTools.updateCaptureMethod(0);
		assertEquals("OMX.test.surface.avc", prefs.getString(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME));
		// EncoderConfig reads the method from the preferences, so the new method is stored first.
		prefs.putInt(VideoPrefKey.VIDEO_CAPTURE_METHOD, 0);
		assertEquals(SURFACE, new EncoderConfig().getColorFormat());
		assertFalse(new EncoderList().load().hasFormat("OMX.test.surface.avc", 1));
	}
}
