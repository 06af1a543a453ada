package unnamed;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

/**
 * Audio effects of the recording session. The flags are the bits of AUDIO_EFFECTS and
 * AUDIO_EFFECTS_SUPPORT.
 */
public class AudioEffects {
    public static final int ECHO_CANCELER = 1;
    public static final int GAIN_CONTROL = 2;
    public static final int NOISE_SUPPRESSOR = 4;

    /**
     * Each row: flag in [0], label string id in [1].
     */
    public static final int[][] effectTable = {
            {ECHO_CANCELER, Resources2.Strings.effect_echo_canceler},
            {GAIN_CONTROL, Resources2.Strings.effect_gain_control},
            {NOISE_SUPPRESSOR, Resources2.Strings.effect_noise_suppressor},
    };

    public static boolean isAvailable(int flag) {
        switch (flag) {
            case ECHO_CANCELER: return AcousticEchoCanceler.isAvailable();
            case GAIN_CONTROL: return AutomaticGainControl.isAvailable();
            case NOISE_SUPPRESSOR: return NoiseSuppressor.isAvailable();
            default: return false;
        }
    }

    /**
     * Null when the device cannot create the effect for the session.
     */
    public static AudioEffect create(int flag, int audioSession) {
        switch (flag) {
            case ECHO_CANCELER: return AcousticEchoCanceler.create(audioSession);
            case GAIN_CONTROL: return AutomaticGainControl.create(audioSession);
            case NOISE_SUPPRESSOR: return NoiseSuppressor.create(audioSession);
            default: return null;
        }
    }
}
