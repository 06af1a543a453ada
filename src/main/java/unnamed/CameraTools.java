package unnamed;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Probes the cameras into the CameraKey prefs on first start, and picks preview sizes and fps
 * ranges from what was stored. Resolutions are stored as "640x480,1280x720" (smallest first),
 * fps ranges in frames per second as "15-15,10-30".
 */
public class CameraTools
{
    // "640x480" -> {640, 480}; null when the text is not a size
    public static int[] parseResolution(String text)
    {
        try
        {
            String[] parts = text.trim().split("x");
            int[] size = new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
            return (parts.length == 2 && size[0] > 0 && size[1] > 0) ? size : null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    // "10-30" -> {10, 30}; null when the text is not a range
    public static int[] parseFpsRange(String text)
    {
        try
        {
            String[] parts = text.trim().split("-");
            int[] range = new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
            return (parts.length == 2 && range[0] <= range[1]) ? range : null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private static List<int[]> readList(CameraKey key, int cameraId, boolean sizes)
    {
        List<int[]> list = new ArrayList<int[]>();
        String stored = CoreApplication.getPrefs().getStringIndexed(key, cameraId);
        if (stored != null)
        {
            for (String item : stored.split(","))
            {
                int[] value = sizes ? parseResolution(item) : parseFpsRange(item);
                if (value != null)
                {
                    list.add(value);
                }
            }
        }
        return list;
    }

    /**
     * The camera's preview size for an encoder size: the size itself when the camera has it, else
     * the smallest that covers it (mode 1, where frames are scaled, looks first for one of the
     * same aspect ratio), else the largest. Null when nothing is stored for the camera.
     */
    public static int[] findResolutions(int cameraId, int mode, int width, int height)
    {
        List<int[]> sizes = readList(CameraKey.CAMERA__SUPPORT_RESOLUTIONS, cameraId, true);
        if (sizes.isEmpty())
        {
            return null;
        }
        int[] covering = null;
        int[] sameAspect = null;
        int[] largest = sizes.get(0);
        for (int[] size : sizes)
        {
            if (size[0] == width && size[1] == height)
            {
                return size;
            }
            if (size[0] >= width && size[1] >= height)
            {
                if (covering == null || size[0] * size[1] < covering[0] * covering[1])
                {
                    covering = size;
                }
                if (size[0] * height == size[1] * width && (sameAspect == null || size[0] < sameAspect[0]))
                {
                    sameAspect = size;
                }
            }
            if (size[0] * size[1] > largest[0] * largest[1])
            {
                largest = size;
            }
        }
        if (mode == 1 && sameAspect != null)
        {
            return sameAspect;
        }
        return covering != null ? covering : largest;
    }

    /**
     * The camera's fps range for a frame rate: of the ranges holding it, the one with the lowest
     * maximum (then the highest minimum); else the nearest range. Null when nothing is stored.
     */
    public static int[] findFps(int cameraId, int fps)
    {
        int[] best = null;
        int[] nearest = null;
        for (int[] range : readList(CameraKey.CAMERA__SUPPORT_FPS, cameraId, false))
        {
            if (range[0] <= fps && fps <= range[1])
            {
                if (best == null || range[1] < best[1] || (range[1] == best[1] && range[0] > best[0]))
                {
                    best = range;
                }
            }
            else if (nearest == null || distance(range, fps) < distance(nearest, fps))
            {
                nearest = range;
            }
        }
        return best != null ? best : nearest;
    }

    private static int distance(int[] range, int fps)
    {
        return fps < range[0] ? range[0] - fps : fps - range[1];
    }

    /**
     * Runs only when updateSign differs from the stored sign: stores the number of cameras and
     * for each its facing, preview sizes, fps ranges and supported settings, and an active camera
     * (the first back camera) when none valid is stored. False means a fatal error was reported.
     */
    public static boolean initConfig(ThreadLogger logger, String updateSign, PrefStore prefs)
    {
        try
        {
            if (updateSign.equals(prefs.getString(CameraKey.CAMERA_UPDATE_SIGN)))
            {
                return true;
            }
            long ts = System.currentTimeMillis();
            int count = Camera.getNumberOfCameras();
            if (count <= 0)
            {
                throw new Exception("Camera not found");
            }
            SharedPreferences.Editor editor = prefs.getPrefs().edit();
            int backCamera = -1;
            for (int id = 0; id < count; id++)
            {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(id, info);
                if (backCamera == -1 && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                {
                    backCamera = id;
                }
                editor.putInt(PrefStore.keyWithIndex(CameraKey.CAMERA__FACING, id), info.facing);
                Camera camera = Camera.open(id);
                Camera.Parameters params;
                try
                {
                    params = camera.getParameters();
                }
                finally
                {
                    camera.release();
                }
                List<Camera.Size> sizes = new ArrayList<Camera.Size>(params.getSupportedPreviewSizes());
                Collections.sort(sizes, new Comparator<Camera.Size>()
                {
                    @Override
                    public int compare(Camera.Size a, Camera.Size b)
                    {
                        return a.width * a.height - b.width * b.height;
                    }
                });
                StringBuilder text = new StringBuilder();
                for (Camera.Size size : sizes)
                {
                    text.append(text.length() > 0 ? "," : "").append(size.width).append("x").append(size.height);
                }
                editor.putString(PrefStore.keyWithIndex(CameraKey.CAMERA__SUPPORT_RESOLUTIONS, id), text.toString());
                text.setLength(0);
                for (int[] range : params.getSupportedPreviewFpsRange())
                {
                    text.append(text.length() > 0 ? "," : "")
                            .append(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] / 1000).append("-")
                            .append(range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 1000);
                }
                editor.putString(PrefStore.keyWithIndex(CameraKey.CAMERA__SUPPORT_FPS, id), text.toString());
                CameraParams.saveCameraParams(id, editor, params, info);
            }
            editor.putInt(CameraKey.CAMERA_NUMBER_OF_CAMERAS.toString(), count);
            int active = prefs.getIntValue(CameraKey.CAMERA_ACTIVE_CAMERA, -1);
            if (active < 0 || active >= count)
            {
                editor.putInt(CameraKey.CAMERA_ACTIVE_CAMERA.toString(), backCamera == -1 ? 0 : backCamera);
            }
            // the sign goes with the values, so a failed probe runs again next time
            editor.putString(CameraKey.CAMERA_UPDATE_SIGN.toString(), updateSign);
            editor.apply();
            Log.i("CameraTools", "cameras " + count + " time: " + (System.currentTimeMillis() - ts));
            return true;
        }
        catch (Exception e)
        {
            logger.reportFatal("CameraTools", "initConfig", e);
        }
        return false;
    }
}
