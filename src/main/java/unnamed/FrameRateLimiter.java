package unnamed;

/**
 * Holds the frame converter after each frame so that a camera running faster than the encoder's
 * frame rate is brought down to it: the frames that arrive while it waits are dropped.
 */
public class FrameRateLimiter
{
    private final long interval;
    private final long cameraInterval;
    private long next = 0;

    private FrameRateLimiter(int fps, int cameraFps)
    {
        interval = 1000000000L / fps;
        cameraInterval = 1000000000L / cameraFps;
    }

    // null when the camera's fps range does not go above the encoder's frame rate
    public static FrameRateLimiter create(VideoConfig config)
    {
        int fps = config.getEncoderConfig().getFps();
        int cameraFps = config.getCameraOptions().getFpsMax();
        return (fps > 0 && cameraFps > fps) ? new FrameRateLimiter(fps, cameraFps) : null;
    }

    /**
     * Frames are due every interval; the wait ends one camera frame early so the camera frame
     * nearest the due time is taken. E.g. 24 of 30 fps: every fifth camera frame is dropped.
     */
    public void throttle() throws InterruptedException
    {
        long now = System.nanoTime();
        if (next == 0 || now - next > interval)
        {
            next = now;
        }
        next += interval;
        long wait = next - cameraInterval - now;
        if (wait > 0)
        {
            Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
        }
    }
}
