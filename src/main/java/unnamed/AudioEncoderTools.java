package unnamed;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.util.Log;

public class AudioEncoderTools {
    /**
     * Rates offered for AUDIO_SUPPORT_RATE when the microphone takes them; AUDIO_RATE falls back
     * to defaultRate.
     */
    public final static int[] sampleRates = {8000, 11025, 16000, 22050, 32000, 44100, 48000};
    public final static int defaultRate = 22050;

    /**
     * AAC sampling frequency table; the index goes into the config.
     */
    private final static int[] aacRates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    /**
     * AudioSpecificConfig of AAC-LC: 5 bits object type 2, 4 bits rate index, 4 bits channels,
     * 3 zero bits. For example 44100 Hz stereo gives 0x1210. Throws for a rate not in the table.
     */
    public static int buildAacConfig(int sampleRate, int channelCount) {
        for (int i = 0; i < aacRates.length; i++) {
            if (aacRates[i] == sampleRate) {
                return (MediaCodecInfo.CodecProfileLevel.AACObjectLC << 11) | (i << 7) | ((channelCount & 0xf) << 3);
            }
        }
        throw new IllegalArgumentException("AAC rate not supported " + sampleRate);
    }

    /**
     * Probes only when updateSign differs from the stored sign: the rates the microphone takes go
     * to AUDIO_SUPPORT_RATE (ascending, comma-separated) and the available effects to
     * AUDIO_EFFECTS_SUPPORT. A stored rate the microphone does not take is replaced. False means
     * an error was reported.
     */
    public static boolean initConfig(ThreadLogger logger, String updateSign, PrefStore prefs) {
        try {
            if (!updateSign.equals(prefs.getString(AudioPrefKey.AUDIO_UPDATE_SIGN))) {
                long ts = System.currentTimeMillis();
                SharedPreferences.Editor editor = prefs.getPrefs().edit();
                String rates = "";
                int lastRate = 0;
                boolean rateFound = false;
                int activeRate = prefs.getIntValue(AudioPrefKey.AUDIO_RATE, defaultRate);
                for (int rate : sampleRates) {
                    if (AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0) {
                        rates += (rates.length() > 0 ? "," : "") + rate;
                        lastRate = rate;
                        rateFound |= rate == activeRate;
                    }
                }
                if (rates.length() == 0) {
                    throw new Exception("Audio rate not supported");
                }
                editor.putString(AudioPrefKey.AUDIO_SUPPORT_RATE.toString(), rates);
                if (!rateFound) {
                    editor.putInt(AudioPrefKey.AUDIO_RATE.toString(), lastRate);
                }
                int effects = 0;
                for (int[] effect : AudioEffects.effectTable) {
                    if (AudioEffects.isAvailable(effect[0])) {
                        effects |= effect[0];
                    }
                }
                editor.putInt(AudioPrefKey.AUDIO_EFFECTS_SUPPORT.toString(), effects);
                // Stored together with the results, so a failed run probes again next time.
                editor.putString(AudioPrefKey.AUDIO_UPDATE_SIGN.toString(), updateSign);
                editor.apply();
                Log.i("AudioEncoderTools", "SET_ACTIVE " + rates + " effects " + effects + " time: " + (System.currentTimeMillis() - ts));
            }
            return true;
        } catch (Exception e) {
            logger.reportError("AudioEncoderTools", "initConfig", e);
        }
        return false;
    }
}
