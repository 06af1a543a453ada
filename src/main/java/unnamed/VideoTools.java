/*
 * Chooses how video frames are captured and keeps that choice consistent with the active encoder.
 * createCapture maps capture ids 0 and 1 to CaptureEgl and CaptureController, and each EncoderList
 * entry lists the capture ids it supports. updateCaptureMethod and applyEncoderFormat repair the
 * pairing after one side changes. initConfig picks a working pair once per update sign and stores
 * it in preferences.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

public class VideoTools {
    /**
     * Parallel to captureLabelIds; this order is the preference order used whenever a capture
     * method is picked.
     */
    public final static int[] captureTypes = {0, 1};
    public final static int[] captureLabelIds = {Resources2.Strings.glsurface, Resources2.Strings.data_buffer};
    public static VideoEncoder createCapture(int captureTypeId, ThreadLogger logger) {
        switch (captureTypeId) {
            case 0: return new CaptureEgl(logger);
            case 1: return new CaptureController(logger);
            default: return null;
        }
    }
    /**
     * Keeps the active encoder if it supports the given capture id, otherwise switches to the
     * first encoder that does. If none does, the failure is only logged and preferences stay as
     * they were.
     */
    public static void updateCaptureMethod(int captureTypeId) {
        try {
            EncoderList encoderList = new EncoderList().load();
            String activeName = CoreApplication.getPrefs().getStringValue(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME, null);
            if (!encoderList.hasFormat(activeName, captureTypeId)) {
                String newName = encoderList.findNameByFormat(captureTypeId);
                if (newName != null) {
                    CoreApplication.getPrefs().putString(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME, newName);
                } else throw new Exception("format not found");
            }
        } catch (Exception e) {
            ErrorLogger.logError("VideoTools", "changeCapture", e);
        }
    }
    /**
     * Acts only when the encoder supports the current capture method. It then sets the method to
     * the first id in captureTypes that the encoder's formats contain, which may replace the
     * current method. Format keys are the ids as strings. The active encoder name is not written
     * here.
     */
    public static void applyEncoderFormat(String newName) {
        try {
            EncoderList encoderList = new EncoderList().load();
            if (encoderList.hasFormat(newName, CoreApplication.getPrefs().getIntValue(VideoPrefKey.VIDEO_CAPTURE_METHOD, VideoSettings.defaultCaptureMethod))) {
                JSONObject formats = encoderList.getFormats(newName);
                for (int formatId : VideoTools.captureTypes) {
                    if (formats.has(formatId + "")) {
                        CoreApplication.getPrefs().putInt(VideoPrefKey.VIDEO_CAPTURE_METHOD, formatId);
                        return;
                    }
                }
                throw new Exception("format not found");
            } else throw new Exception("format not found");
        } catch (Exception e) {
            ErrorLogger.logError("VideoTools", "changeEncoder", e);
        }
    }
    public static boolean initConfig(ThreadLogger logger, String updateSign, PrefStore prefs) {
        try {
            // The setup runs only when the stored sign differs from updateSign; otherwise the
            // method returns true at once.
            if (!updateSign.equals(prefs.getString(VideoPrefKey.VIDEO_UPDATE_SIGN))) {
                long ts = System.currentTimeMillis();
                SharedPreferences.Editor editor = prefs.getPrefs().edit();
                //save first timestamp enable
                if (!prefs.contains(VideoPrefKey.VIDEO_TIME_STAMP)) {
                    editor.putBoolean(VideoPrefKey.VIDEO_TIME_STAMP.toString(), VideoSettings.defaultTimeStamp);
                    if (VideoSettings.defaultTimeStamp) {
                        String name = Build.MODEL;
                        if (name != null) {
                            name = name.trim();
                            // Long model names are cut at the first space: the 12-character
                            // "ABCDEFGH 12X" becomes "ABCDEFGH", while a name of 10 characters or
                            // fewer is kept whole.
                            if (name.length() > 10) {
                                int l = name.indexOf(" ");
                                if (l != -1) {name = name.substring(0, l);}
                            }
                            editor.putString(VideoPrefKey.VIDEO_STAMP.toString(), name);
                        }
                    }
                }
                int capture = -1;
                EncoderList encoderList = new EncoderList().load();
                String activeName = prefs.getStringValue(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME, null);
                boolean[] supportedCapture = new boolean[captureTypes.length];
                //find supported captures
                for (int ii = 0; ii < captureTypes.length; ii++) {
                    // A capture id counts as supported when its capture object accepts the active
                    // encoder, or else the first encoder that lists that id. createCapture gets a
                    // null logger here because the object is only used to check support.
                    VideoEncoder capture2 = createCapture(captureTypes[ii], null);
                    if (capture2 != null) {
                        String encoderName = null;
                        if (encoderList.hasFormat(activeName, captureTypes[ii])) {
                            encoderName = activeName;
                        } else {
                            encoderName = encoderList.findNameByFormat(captureTypes[ii]);
                        }
                        if (encoderName != null) {
                            supportedCapture[ii] = capture2.isEncoderSupported(encoderName, encoderList.getMime(encoderName));
                        }
                    }
                }
                // The method is chosen in this order: the saved method if the active encoder lists
                // it; then the first supported capture the active encoder lists; then the first
                // supported capture with any encoder, which switches the active encoder.
                int captureSaved = prefs.getIntValue(VideoPrefKey.VIDEO_CAPTURE_METHOD, VideoSettings.defaultCaptureMethod);
                if (encoderList.hasFormat(activeName, captureSaved)) {
                    //saved capture exists
                    capture = captureSaved;
                }
                if (capture == -1) {
                    for (int ii = 0; ii < supportedCapture.length; ii++) {
                        if (supportedCapture[ii] && encoderList.hasFormat(activeName, captureTypes[ii])) {
                            //select first supported capture with active encoder
                            capture = captureTypes[ii];
                            break;
                        }
                    }
                }
                if (capture == -1) {
                    //switch to another encoder of the first supported capture
                    for (int ii = 0; ii < supportedCapture.length; ii++) {
                        if (supportedCapture[ii]) {
                            String newName = encoderList.findNameByFormat(captureTypes[ii]);
                            if (newName != null) {
                                // Written directly through PrefStore, separately from the editor
                                // that is applied below.
                                CoreApplication.getPrefs().putString(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME, newName);
                                capture = captureTypes[ii];
                                break;
                            }
                        }
                    }
                }
                // Throwing skips writing the update sign, so the next call with the same sign
                // tries again. The error is reported as fatal and false is returned.
                if (capture == -1) {
                    throw new Exception("Capture not supported");
                }
                editor.putInt(VideoPrefKey.VIDEO_CAPTURE_METHOD.toString(), capture);
                editor.putString(VideoPrefKey.VIDEO_UPDATE_SIGN.toString(), updateSign);
                editor.apply();
                Log.i("VideoTools", "SET_ACTIVE " + capture + " time: " + (System.currentTimeMillis() - ts));
            }
            return true;
        } catch (Exception e) {
            logger.reportFatal("VideoTools", "initConfig", e);
        }
        return false;
    }

}
