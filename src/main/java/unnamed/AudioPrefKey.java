package unnamed;

/**
 * Preference keys; values are stored under each constant's name. "__" marks the place of the
 * camera index (PrefStore.keyWithIndex).
 */
public enum AudioPrefKey
{
    AUDIO_EFFECTS,
    AUDIO_EFFECTS_SUPPORT,
    AUDIO_ENABLED,
    AUDIO_MUTE,
    AUDIO_RATE,
    AUDIO_SENSITIVITY,
    AUDIO_STEREO,
    AUDIO_SUPPORT_RATE,
    AUDIO_UPDATE_SIGN,
}
