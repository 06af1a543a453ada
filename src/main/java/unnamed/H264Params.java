package unnamed;

import java.util.HashMap;

/**
 * The AVC decoder configuration built for a codec, kept for the codec's current configuration
 * (VideoEncoder2 drops it when it configures the codec again).
 */
public class H264Params
{
    private static final HashMap<String, byte[]> data = new HashMap<String, byte[]>();

    public static synchronized byte[] getBinData(String codecName)
    {
        return codecName == null ? null : data.get(codecName);
    }

    // null removes the entry
    public static synchronized void putData(String codecName, byte[] bytes)
    {
        if (bytes == null)
        {
            data.remove(codecName);
        }
        else if (codecName != null)
        {
            data.put(codecName, bytes);
        }
    }
}
