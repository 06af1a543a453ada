/*
 * Links camera capabilities, stored preferences and Camera.Parameters. saveCameraParams records
 * what a device supports under the CAMERA__SUPPORT_ keys, as ';'-joined lists and delta-encoded
 * zoom ratios. getSupportedValues and isSupported read those lists back, applyParams writes a
 * CameraOptions onto live parameters, and clearParams removes stored user choices. listParamKeys,
 * supportKeys and labelIds are parallel arrays and must stay in the same order. Every entry is
 * stored under an indexed key, so each camera id has its own values.
 */
package unnamed;

import static unnamed.CameraKey.*;

import android.content.SharedPreferences;
import android.hardware.Camera;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CameraParams {
	/**
	 * User-choice keys that clearParams removes; unlike listParamKeys, this also holds zoom,
	 * flash, exposure and stabilization.
	 */
	private final static CameraKey[] paramKeys = {CAMERA__ZOOM, CAMERA__COLOR_EFFECT, CAMERA__SCENE_MODES, CAMERA__WHITE_BALANCE, 
		CAMERA__ANTIBANDING, CAMERA__FLASH_MODES, CAMERA__FOCUS_MODES, CAMERA__EXPOSURE, CAMERA__STABILIZATION};
	public final static CameraKey[] listParamKeys = {CAMERA__COLOR_EFFECT, CAMERA__SCENE_MODES, CAMERA__WHITE_BALANCE, 
		CAMERA__ANTIBANDING, CAMERA__FOCUS_MODES};
	public final static CameraKey[] supportKeys = {CAMERA__SUPPORT_COLOR_EFFECT, CAMERA__SUPPORT_SCENE_MODES, CAMERA__SUPPORT_WHITE_BALANCE, 
		CAMERA__SUPPORT_ANTIBANDING, CAMERA__SUPPORT_FOCUS_MODES};
	/**
	 * Gives the value that means no effect, so hasNonDefaultValue treats a list holding only that
	 * value as unsupported. Other keys return null, so any non-empty list counts for them.
	 */
	public static String getDefaultValue(CameraKey key) {
		switch (key) {
		case CAMERA__SUPPORT_COLOR_EFFECT:
			return Camera.Parameters.EFFECT_NONE;
		case CAMERA__SUPPORT_ANTIBANDING:
			return Camera.Parameters.ANTIBANDING_OFF;
		default: return null;
		}
	}
	public final static int[] labelIds={
		Resources2.Strings.color_effect, Resources2.Strings.scene_mode, Resources2.Strings.white_balance, 
		Resources2.Strings.antibanding, Resources2.Strings.focus_mode 
	};
	/**
	 * Returns a mutable copy, because Arrays.asList in getSupportedValues gives a fixed-size list.
	 * Returns null for a missing or empty list.
	 */
	public static LinkedList<String> getSupportedList(CameraKey paramKey, int cameraId) {
		List<String> list = getSupportedValues(paramKey, cameraId);
		if (list != null && list.size() > 0) return new LinkedList<String>(list);
		return null;
	}
	public static List<String> getSupportedValues(CameraKey paramKey, int cameraId) {
		String value = null;
		try {
			value = CoreApplication.getPrefs().getIndexedString(paramKey, cameraId, null);
		} catch (Exception trace) {}
		// Splits on ';', the separator that putSupportedList joins with.
		if (value != null) return Arrays.asList(value.split(";"));
		else return null;
	}
	/**
	 * Removes only the user-choice keys, for camera ids from 0 up to the stored camera count; the
	 * stored capability entries stay.
	 */
	public static void clearParams() {
		try {
			PrefStore prefs = CoreApplication.getPrefs();
			int numberOfCameras = prefs.getInt(CAMERA_NUMBER_OF_CAMERAS);
			SharedPreferences.Editor editor = prefs.getPrefs().edit();
			for (int cameraId=0; cameraId < numberOfCameras; cameraId++) {
				for (int ii=0; ii < paramKeys.length; ii++) {
					editor.remove(PrefStore.keyWithIndex(paramKeys[ii], cameraId));
				}
			}
			editor.apply();
		} catch (Exception e) {
			ErrorLogger.logError("CameraExParams", "clearParams", e);
		}
	}
	/**
	 * Each capability query has its own try, so one failing query still lets the rest be saved.
	 * The caller applies or commits the editor.
	 */
	public static void saveCameraParams(int cameraId, SharedPreferences.Editor editor, Camera.Parameters params, Camera.CameraInfo info) {
		try {
			putSupportedList(CAMERA__SUPPORT_COLOR_EFFECT, cameraId, editor, params);
			putSupportedList(CAMERA__SUPPORT_SCENE_MODES, cameraId, editor, params);
			putSupportedList(CAMERA__SUPPORT_WHITE_BALANCE, cameraId, editor, params);
			putSupportedList(CAMERA__SUPPORT_ANTIBANDING, cameraId, editor, params);
			putSupportedList(CAMERA__SUPPORT_FLASH_MODES, cameraId, editor, params);
			putSupportedList(CAMERA__SUPPORT_FOCUS_MODES, cameraId, editor, params);
			try {
				if (params.isVideoStabilizationSupported()) {
					editor.putBoolean(PrefStore.keyWithIndex(CameraKey.CAMERA__SUPPORT_STABILIZATION, cameraId), true);
				}
			} catch (Exception  e) {
				ErrorLogger.logError("CameraExParams",  "getParams stab " + cameraId, e);
			}
			try {
				int max = params.getMaxExposureCompensation();
				int min = params.getMinExposureCompensation();
				// When max equals min there is no usable range, so nothing is stored and exposure
				// stays unavailable.
				if (max != min) {
					editor.putInt(PrefStore.keyWithIndex(CameraKey.CAMERA__SUPPORT_MAX_EXPOSURE, cameraId), max);
					editor.putInt(PrefStore.keyWithIndex(CameraKey.CAMERA__SUPPORT_MIN_EXPOSURE, cameraId), min);
				}
			} catch (Exception  e) {
				ErrorLogger.logError("CameraExParams",  "getParams exposure " + cameraId, e);
			}
			try {
				if (params.isZoomSupported()) {
					List<Integer> zoomRatios = params.getZoomRatios();
					// With fewer than two ratios there is nothing to zoom between, so no zoom
					// entries are written.
					if (zoomRatios.size() >= 2) {
						StringBuilder builder = new StringBuilder();
						//each ratio is stored as the difference to the previous one
						int prev = 0;
						// Ratios 100, 150, 200 become "100,50,50"; the first ratio keeps its full
						// value because prev starts at 0.
						for(Integer ratio : zoomRatios) {
							builder.append(ratio - prev);
							prev = ratio;
							builder.append(',');
						}
						if (builder.length() > 0) {builder.setLength(builder.length() - 1);}
						editor.putString(PrefStore.keyWithIndex(CameraKey.CAMERA__SUPPORT_ZOOMS, cameraId), builder.toString());
						editor.putInt(PrefStore.keyWithIndex(CameraKey.CAMERA__SUPPORT_MAX_ZOOM, cameraId), params.getMaxZoom());
					}
				}
			} catch (Exception  e) {
				ErrorLogger.logError("CameraExParams",  "getParams zoom " + cameraId, e);
			}
		} catch (Exception e) {
			ErrorLogger.logError("CameraExParams",  "getParams " + cameraId, e);
		}
	}
	/**
	 * Writes only settings whose enabled flag is set, and only non-empty list values. An exception
	 * stops the remaining settings and is logged, which leaves cameraParams partly updated. The
	 * caller still has to pass the parameters to Camera.setParameters.
	 */
	public static void applyParams(Camera.Parameters cameraParams, CameraOptions options) {
		try {

			//Zoom
			if (options.isZoomEnabled()) {
				cameraParams.setZoom(options.getZoomValue());
			}
			//Exposure
			if (options.isExposureEnabled()) {
				cameraParams.setExposureCompensation(options.getExposureValue());
			}
			//STABILIZATION
			if (options.isStabilizationEnabled()) {
				cameraParams.setVideoStabilization(options.isStabilization());
			}
			//FLASH
			if (options.isFlashEnabled()) {
				cameraParams.setFlashMode(options.isTorchOn() ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			}
			//Lists
			String[] values = options.getParamValues();
			for (int ii = 0; ii < CameraParams.listParamKeys.length; ii++) {
				// values is indexed in step with listParamKeys, as CameraOptions.loadSettings
				// fills it.
				if (values[ii] != null && values[ii].length() > 0) {
					switch (CameraParams.listParamKeys[ii]) {
					case CAMERA__COLOR_EFFECT:
						cameraParams.setColorEffect(values[ii]);
					break;
					case CAMERA__SCENE_MODES:
						cameraParams.setSceneMode(values[ii]);
					break;
					case CAMERA__WHITE_BALANCE:
						cameraParams.setWhiteBalance(values[ii]);
					break;
					case CAMERA__ANTIBANDING:
						cameraParams.setAntibanding(values[ii]);
					break;
					case CAMERA__FOCUS_MODES:
						cameraParams.setFocusMode(values[ii]);
					break;
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.logError("CameraExParams",  "setParams", e);
		}
	}
	private static void putSupportedList(CameraKey cameraKey, int cameraId, 
			SharedPreferences.Editor editor, Camera.Parameters params) {
		try {
			List<String> list = null;
			switch (cameraKey) {
			case CAMERA__SUPPORT_COLOR_EFFECT:
				list = params.getSupportedColorEffects();
			break;
			case CAMERA__SUPPORT_SCENE_MODES:
				list = params.getSupportedSceneModes();
			break;
			case CAMERA__SUPPORT_WHITE_BALANCE:
				list = params.getSupportedWhiteBalance();
			break;
			case CAMERA__SUPPORT_ANTIBANDING:
				list = params.getSupportedAntibanding();
			break;
			case CAMERA__SUPPORT_FLASH_MODES:
				list = params.getSupportedFlashModes();
			break;
			case CAMERA__SUPPORT_FOCUS_MODES:
				list = params.getSupportedFocusModes();
			break;
			}
			// A list holding nothing but the default, such as antibanding with only "off", is
			// removed rather than stored, so isSupported later reports false. Flash and focus have
			// no default, so any non-empty list is stored.
			if (list != null && CameraParams.hasNonDefaultValue(cameraKey, list)) {
				StringBuilder buf = new StringBuilder();
				for(String s : list) {
					buf.append(s);
					buf.append(';');
				}
				// Drops the trailing ';'.
				if (buf.length() > 0) {buf.setLength(buf.length() - 1);}
				editor.putString(PrefStore.keyWithIndex(cameraKey, cameraId), buf.toString());
			} else {
				editor.remove(PrefStore.keyWithIndex(cameraKey, cameraId));
			}
		} catch (Exception e) {
			ErrorLogger.logError("CameraExParams", "addListParam " + cameraKey.toString() + " " + cameraId, e);
		}
	}
	public static boolean isSupported(CameraKey cameraKey, int cameraId) {
		List<String> list = getSupportedValues(cameraKey, cameraId);
		return hasNonDefaultValue(cameraKey, list);
	}
	/**
	 * Counts the entries that differ from the key's default. For antibanding, ["off"] gives 0 and
	 * false, while ["off","50hz"] gives 1 and true. Without a default, any non-empty list is true;
	 * a null or empty list is false.
	 */
	public static boolean hasNonDefaultValue(CameraKey cameraKey, List<String> list) {
		if (list == null) return false;
		String defaultValue = CameraParams.getDefaultValue(cameraKey);
		int count = 0;
		if (defaultValue != null) {
			for(String s : list) {
				if (!defaultValue.equals(s)) {count += 1;}
			}
		} else {
			count = list.size();
		}
		return count > 0;
	}
}
