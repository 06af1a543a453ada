/*
 * Gathers the capture settings for one camera. The constructor resolves the preview size and fps
 * range through CameraTools for the stored active camera id, and loadSettings reads that camera's
 * user choices from PrefStore. CameraParams.applyParams later copies these values onto
 * Camera.Parameters, and each enabled flag decides whether its value is applied at all.
 * loadSettings can be called again to pick up changed preferences without resolving size or fps
 * again.
 */
package unnamed;

import static unnamed.CameraKey.*;

public class CameraOptions {
	/**
	 * Index-aligned with CameraParams.listParamKeys; an entry is null when no choice is stored for
	 * it.
	 */
	private String[] paramValues;
	private int cameraId;
	private boolean frontFacing;
	//Capture characteristics
	private int previewWidth;
	private int previewHeight;
	private int fpsMin;
	private int fpsMax;
	private boolean zoomEnabled = false;
	private int zoomValue;
	private boolean exposureEnabled = false;
	private int exposureValue;
	private boolean stabilizationEnabled = false;
	private boolean stabilization;
	private boolean flashEnabled = false;
	private boolean torchOn;
	/**
	 * Throws when no matching resolution or fps range exists for the active camera. The resolution
	 * search receives mode 1 only when trySave is set and captureMethod is 0.
	 */
	public CameraOptions(int expectedWidth, int expectedHeight, int captureMethod, boolean trySave) throws Exception {
		PrefStore prefs = CoreApplication.getPrefs();
		cameraId = prefs.getIntValue(CAMERA_ACTIVE_CAMERA, 0);
		int[] resolutions = CameraTools.findResolutions(cameraId, trySave && captureMethod == 0 ? 1 : 0, expectedWidth, expectedHeight);
		if (resolutions == null) {
			throw new Exception("Resolution " + expectedWidth + "x" + expectedHeight + " for camera not found");
		}
		previewWidth = resolutions[0];
		previewHeight = resolutions[1];
		// Asks for 24 fps when no choice is stored; findFps returns a [min, max] pair or null.
		int fpsActual = prefs.getIntValue(VideoPrefKey.VIDEO_ACTIVE_FPS, 24);
		int[] fps = CameraTools.findFps(cameraId, fpsActual);
		if (fps == null) {throw new Exception("FPS " + fpsActual + " for camera not found");}
		frontFacing = prefs.getIntIndexed(CameraKey.CAMERA__FACING, cameraId) == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
		fpsMin = fps[0];	
		fpsMax = fps[1];
		loadSettings();
	}
	public int getCameraId() {
		return cameraId;
	}
	public void loadSettings() {
		PrefStore prefs = CoreApplication.getPrefs();
		//ZOOM
		int zoomEffect = prefs.getIndexedInt(CAMERA__ZOOM, cameraId, Integer.MIN_VALUE);
		// Integer.MIN_VALUE marks that no value is stored, which turns the setting off.
		zoomEnabled = zoomEffect != Integer.MIN_VALUE;
		if (zoomEnabled) {
			int maxZoom = prefs.getIndexedInt(CAMERA__SUPPORT_MAX_ZOOM, cameraId, 0);
			// Scales a 0-100 setting onto 0..maxZoom. With maxZoom 30, a setting of 50 gives
			// 50*31/101 = 15 and 100 gives 3100/101 = 30. A setting above 100 can pass maxZoom and
			// is clamped below.
			zoomValue = zoomEffect * (maxZoom + 1) / 101;
			if (zoomValue > maxZoom) {
				zoomValue = maxZoom;
				ErrorLogger.logMessage("CameraOptions", "zoomEffect > maxZoom");
			}
		}
		//EXPOSURE
		int effectCompensation = prefs.getIndexedInt(CAMERA__EXPOSURE, cameraId, Integer.MIN_VALUE);
		exposureEnabled = effectCompensation != Integer.MIN_VALUE;
		if (exposureEnabled) {
			// The stored value is an offset from the camera's minimum compensation: a stored 3
			// with a minimum of -12 gives -9.
			exposureValue = effectCompensation + prefs.getIndexedInt(CameraKey.CAMERA__SUPPORT_MIN_EXPOSURE, cameraId, Integer.MIN_VALUE);
		}
		//STABILIZATION
		stabilizationEnabled = prefs.hasIndexed(CAMERA__STABILIZATION, cameraId);
		// Whether the key exists, not its value, enables stabilization; flash below works the same
		// way.
		if (stabilizationEnabled) {
			stabilization = prefs.getIndexedBoolean(CAMERA__STABILIZATION, cameraId, false);
		}
		//FLASH
		flashEnabled = prefs.hasIndexed(CAMERA__FLASH_MODES, cameraId);
		if (flashEnabled) {
			torchOn = prefs.getIndexedBoolean(CAMERA__FLASH_MODES, cameraId, false);
		}
		//Lists
		paramValues = new String[CameraParams.listParamKeys.length];
		// Each entry is filled from the key at the same index, so the order of listParamKeys fixes
		// the layout of paramValues.
		for (int ii = 0; ii < CameraParams.listParamKeys.length; ii++) {
			paramValues[ii] = prefs.getIndexedString(CameraParams.listParamKeys[ii], cameraId, null);
		}
	}
	public boolean isFrontFacing() {
		return frontFacing;
	}
	public String[] getParamValues() {
		return paramValues;
	}
	public int getPreviewWidth() {
		return previewWidth;
	}
	public boolean isZoomEnabled() {
		return zoomEnabled;
	}
	public int getPreviewHeight() {
		return previewHeight;
	}
	public boolean isExposureEnabled() {
		return exposureEnabled;
	}
	public int getFpsMin() {
		return fpsMin;
	}
	public boolean isStabilization() {
		return stabilization;
	}
	public int getFpsMax() {
		return fpsMax;
	}
	public boolean isStabilizationEnabled() {
		return stabilizationEnabled;
	}
	public int getZoomValue() {
		return zoomValue;
	}
	public boolean isTorchOn() {
		return torchOn;
	}
	public int getExposureValue() {
		return exposureValue;
	}
	public boolean isFlashEnabled() {
		return flashEnabled;
	}
}
