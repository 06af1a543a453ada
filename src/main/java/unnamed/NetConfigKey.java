/*
 * Keys for the stored publish URL and stream name, read by StreamConfig.fromSettings and written
 * by OptionsDestDialog.
 */
package unnamed;

public enum NetConfigKey {
    NET_STREAM_NAME,
    NET_URL
}
