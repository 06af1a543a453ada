package unnamed;

/**
 * Preference keys; values are stored under each constant's name. "__" marks the place of the
 * camera index (PrefStore.keyWithIndex).
 */
public enum CaptureFlag
{
    CAPTURE_START_FLAG,
}
