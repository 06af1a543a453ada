/*
 * Holds mutable static defaults for video capture: mode, resolution, frame-rate choices, keyframe
 * interval, encoder MIME types and restart flags.
 */
package unnamed;

import android.media.MediaFormat;

public class VideoSettings
{
	public static String defaultMode			= "NONE";
	public static String defaultResolution		= "640x480";

	public static final int[] frameRates = new int[] { 1, 3, 7, 15, 24, 25, 30, 48, 50, 60, 72, 90 };

	// предпочтительный режим
	public static final int defaultCaptureMethod =
	    VideoTools.captureTypes[0];
	/**
	 * Each row has an aspect name, a default size for that aspect, and a comma-separated list of
	 * WxH sizes in ascending order.
	 */
	public static final String[][] resolutionTable =
	{
		{
                "16x9",
                "640x360",
                "426x240,640x360,768x432,854x480,1280x720,1600x900,1920x1080,2048x1152,2560x1440,2880x1620,3200x1800,3840x2160,4096x2304,5120x2880,7680x4320"
        },
		{
            "4x3",
            "640x480",
            "320x240,640x480,800x600,1024x768,1152x864,1280x960,1400x1050,1600x1200,2048x1536,3200x2400,4000x3000,6400x4800"
        }
	};

	public static boolean   defaultTimeStamp	= true;
    public static String    presetResolutions	= null;

	public static boolean	autoRestartEnabled = true;
    public static boolean	autoRetryEnabled = true;

	public static int defaultKeyframeInterval = 3;

	/**
	 * Takes defaultResolution's value at class initialization; later changes to defaultResolution
	 * don't carry over.
	 */
	public static String defaultSize = defaultResolution;

    public static String[] mimeTypes=new String[]{MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_VP8};
}
