package unnamed;

/**
 * Counts for the status line: 0 packets sent, 1 encoded frames, 2 camera frames, 3 encoded bytes.
 * getRates turns the counts since its last call into per-second rates; the tag heads the status
 * line and the label is the network-overload text.
 */
public class Counters
{
    private static final long[] counts = new long[4];
    private static long lastTime = 0;
    private static volatile String tag = null;
    private static volatile String label = null;

    public static synchronized void addCount(int index, int value)
    {
        if (lastTime == 0)
        {
            lastTime = System.currentTimeMillis();
        }
        counts[index] += value;
    }

    public static synchronized int[] getRates()
    {
        long now = System.currentTimeMillis();
        long elapsed = (lastTime == 0 || now <= lastTime) ? 1000 : now - lastTime;
        lastTime = now;
        int[] rates = new int[counts.length];
        for (int i = 0; i < counts.length; i++)
        {
            rates[i] = (int) ((counts[i] * 1000 + elapsed / 2) / elapsed);
            counts[i] = 0;
        }
        return rates;
    }

    // null until a capture has started
    public static String getTag()
    {
        return tag;
    }

    public static void setTag(String text)
    {
        tag = text;
    }

    public static String getLabel()
    {
        return label;
    }

    public static void setLabel(String text)
    {
        label = text;
    }
}
