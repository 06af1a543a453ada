/*
 * Stores the effect prefs and checks the eight floats that TextureProgram.loadEffects puts in
 * TextureProgram.effects after each load.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video effect prefs (sliders 0..100, 50 = unchanged) as the shader's values. */
@RunWith(RobolectricTestRunner.class)
public class TextureProgramTest {
	// saturation, brightness, contrast, red, green, blue, monochrome, negative
	private static final float[] NEUTRAL = {1, 0, 1, 1, 1, 1, 0, 0};

	@Test
	public void effectPrefsMapToTheShaderValues() {
		((CoreApplication) RuntimeEnvironment.getApplication()).adjustServiceCount(true);
		PrefStore prefs = CoreApplication.getPrefs();
		// unset: unchanged picture
		TextureProgram.loadEffects();
		assertArrayEquals(NEUTRAL, TextureProgram.effects, 1e-6f);

		// a distinct value for each, so a swapped key shows
		prefs.putInt(VideoPrefKey.VIDEO_EFFECT_SATURATION, 10);
		prefs.putInt(VideoPrefKey.VIDEO_EFFECT_BRIGHTNESS, 100);
		prefs.putInt(VideoPrefKey.VIDEO_EFFECT_CONTRAST, 75);
		prefs.putInt(VideoPrefKey.VIDEO_EFFECT_COLOR_RED, 0);
		prefs.putInt(VideoPrefKey.VIDEO_EFFECT_COLOR_GREEN, 25);
		prefs.putInt(VideoPrefKey.VIDEO_EFFECT_COLOR_BLUE, 100);
		prefs.putBoolean(VideoPrefKey.VIDEO_EFFECT_MONOCHROME, true);
		TextureProgram.loadEffects();
		// Traced: saturation 10/50 = 0.2, brightness (100 - 50)/100 = 0.5, contrast 75/50 = 1.5,
		// colours 0/50, 25/50 and 100/50, and a true switch reads as 1.
		assertArrayEquals(new float[]{0.2f, 0.5f, 1.5f, 0, 0.5f, 2, 1, 0}, TextureProgram.effects, 1e-6f);
		prefs.putInt(VideoPrefKey.VIDEO_EFFECT_SATURATION, 100);
		prefs.putInt(VideoPrefKey.VIDEO_EFFECT_BRIGHTNESS, 0);
		prefs.putInt(VideoPrefKey.VIDEO_EFFECT_CONTRAST, 0);
		prefs.putBoolean(VideoPrefKey.VIDEO_EFFECT_MONOCHROME, false);
		prefs.putBoolean(VideoPrefKey.VIDEO_EFFECT_NEGATIVE, true);
		TextureProgram.loadEffects();
		// Brightness 0 gives -0.5 and contrast 0 gives 0; the colours, not written again, keep
		// their stored values.
		assertArrayEquals(new float[]{2, -0.5f, 0, 0, 0.5f, 2, 0, 1}, TextureProgram.effects, 1e-6f);

		// what the reset stores reads as unchanged
		VideoEffectsDialog.resetVideoEffects();
		TextureProgram.loadEffects();
		assertArrayEquals(NEUTRAL, TextureProgram.effects, 1e-6f);
		((CoreApplication) RuntimeEnvironment.getApplication()).adjustServiceCount(false);
	}
}
