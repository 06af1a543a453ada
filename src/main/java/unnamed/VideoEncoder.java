package unnamed;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// a video capture method: camera -> encoder (0 = GL surface, 1 = data buffer)
public interface VideoEncoder
{
    VideoPreview createPreview(Activity activity, ViewGroup parentView, FrameLayout.LayoutParams params);

    // starts the capture without a preview surface
    void startCapture();

    void startEncoding(EncoderCallback callback);

    boolean init(VideoConfig params, VideoEncoder2 encoder, boolean activityReady);

    boolean isEncoderSupported(String name, String mime);

    // the colour formats the capture can hand to the encoder
    int[] getColorFormats();

    void stopCapture();

    // reopens the capture on the active camera (camera switch, reset)
    void updateCapture();

    // re-reads the video effects
    void updateVideo();

    // applies the camera settings of the open camera again
    void updateCameraParams();
}
