/*
 * Checks two parts of AudioEncoderTools: buildAacConfig, compared with a fixed table for every
 * offered sample rate with one and two channels and expected to reject a rate it has no entry for;
 * and initConfig, which writes the supported rates into the preferences, replaces a stored rate
 * missing from them, and probes again only when the build string it is passed changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AAC config of the rates and channel counts offered, and the first-start probe. */
@RunWith(RobolectricTestRunner.class)
public class AudioEncoderToolsTest {
	@Test
	public void aacConfigForOfferedRatesAndChannels() {
		// AudioSpecificConfig of AAC-LC, mono and stereo, for 8000 ... 48000 Hz
		int[] expected = {0x1588, 0x1590, 0x1508, 0x1510, 0x1408, 0x1410, 0x1388, 0x1390,
				0x1288, 0x1290, 0x1208, 0x1210, 0x1188, 0x1190};
		int[] rates = AudioEncoderTools.sampleRates;
		// The table has two entries per rate, mono then stereo, so its length must be twice the
		// number of rates.
		assertEquals(expected.length, rates.length * 2);
		for (int i = 0; i < expected.length; i++) {
			// i / 2 picks the rate and i % 2 + 1 the channel count: i = 3 is the second rate with
			// 2 channels.
			assertEquals(rates[i / 2] + " Hz " + (i % 2 + 1), expected[i], AudioEncoderTools.buildAacConfig(rates[i / 2], i % 2 + 1));
		}
		try {
			AudioEncoderTools.buildAacConfig(12345, 1);
			fail("rate outside the AAC table");
		} catch (IllegalArgumentException expectedError) {
		}
	}

	@Test
	public void probeRunsOncePerSignAndReplacesAnUnsupportedRate() {
		PrefStore prefs = new PrefStore(RuntimeEnvironment.getApplication());
		prefs.putInt(AudioPrefKey.AUDIO_RATE, 12345);
		assertTrue(AudioEncoderTools.initConfig(null, "build 1", prefs));
		assertEquals("8000,11025,16000,22050,32000,44100,48000", prefs.getString(AudioPrefKey.AUDIO_SUPPORT_RATE));
		// 12345 is not in the probed list, so the stored rate is replaced by 48000.
		assertEquals(48000, prefs.getIntValue(AudioPrefKey.AUDIO_RATE, 0));

		prefs.putString(AudioPrefKey.AUDIO_SUPPORT_RATE, "8000");
		// The same build string leaves the shortened list untouched, so no second probe ran; a new
		// build string below probes again and restores the full list.
		assertTrue(AudioEncoderTools.initConfig(null, "build 1", prefs));
		assertEquals("8000", prefs.getString(AudioPrefKey.AUDIO_SUPPORT_RATE));
		assertTrue(AudioEncoderTools.initConfig(null, "build 2", prefs));
		assertEquals("8000,11025,16000,22050,32000,44100,48000", prefs.getString(AudioPrefKey.AUDIO_SUPPORT_RATE));
	}
}
