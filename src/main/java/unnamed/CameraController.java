/*
 * Wraps the legacy android.hardware.Camera API. open configures a device from CameraOptions, one
 * of the preview methods attaches a surface and starts frames, updateParams pushes changed options
 * while previewing, and stopPreview or release tear it down. The Camera handle is a static field,
 * so all instances share one device, and an open from any instance releases whatever was open
 * before. The previewing and bufferCallbackSet flags carry device state between calls. open must
 * succeed before a preview method is called, because those use the camera without a null check.
 */
package unnamed;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

public class CameraController {
		private CameraOptions options;
		private ThreadLogger logger;
		/**
		 * Static, so release on one instance closes the device for every instance.
		 */
		private static Camera camera;
		private SurfaceHolder surfaceHolder;
		private SurfaceTexture surfaceTexture = null;
		private int previewFormat = -1;
		private boolean previewing = false;
		private boolean bufferCallbackSet = false;
		private boolean logErrors = true;
		public CameraController(CameraOptions options, ThreadLogger logger) {
			this.options = options;
			this.logger = logger;
		}
        /**
         * Acts only on a RuntimeException whose message mentions setParameters. It clears the
         * stored user choices for all cameras, so the next open applies none, and logs the current
         * flattened parameters. String.valueOf turns a null message into "null", so the check
         * itself cannot throw. A failure while logging is ignored.
         */
        private void handleRuntimeError(Exception e) {
            if (e instanceof RuntimeException && String.valueOf(e.getMessage()).contains("setParameters")) {
                CameraParams.clearParams();
                try {
                    ErrorLogger.logMessage("CameraEx", "flatten: " + camera.getParameters().flatten());
                } catch (Exception ex) {}
            }
        }
        public int getPreviewFormat() {
            return previewFormat;
        }
        public void updateParams()
		{
            // Does nothing unless a camera is open and previewing. The options are copied through
            // CameraParams.applyParams onto the live parameters. After release, failures here go
            // unreported.
            try {
                if (camera != null && previewing) {
                    Camera.Parameters params = camera.getParameters();
                    CameraParams.applyParams(params, options);
                    camera.setParameters(params);
                }
            } catch (Exception e) {
                if (logErrors) {
                    handleRuntimeError(e);
                    logger.reportError("CameraEx", "updateParams", e);
                }
            }
		}
		public boolean stopPreview()
		{
			boolean result = false;
			// The holder is only dropped, not detached. Only the offscreen texture created by
			// startPreview is released here; a texture passed to startPreviewTexture stays with
			// its caller.
			try {
				if (previewing) {
					camera.stopPreview();
					previewing = false;
				}
				if (surfaceHolder != null) {
					surfaceHolder = null;
				}
				if (surfaceTexture != null) {
					surfaceTexture.release();
					surfaceTexture = null;
				}
				result = true;
			} catch (Exception e) {
				if (logErrors) {logger.reportError("CameraEx", "stopPreview", e);}
			}
			return result;
		}
		/**
		 * A previewFormat of -1 leaves the camera's default format, which getPreviewFormat then
		 * returns. Returns false when the camera could not be opened or configured.
		 */
		public boolean open(int previewFormat)
		{
			boolean result = false;
			try {
				// A device still held, by this or another instance, is released first, because
				// opening a held camera fails.
				if (camera != null) {
					try {
						ErrorLogger.logMessage("CameraEx", "Double release");
						camera.release();
						camera = null;
					} catch (Exception e) {
						ErrorLogger.logError("CameraEx", "release2", e);
					}
				}
				Log.i("CameraEx", "Camera: " + options.getPreviewWidth() + "x" + options.getPreviewHeight() + " " + 
						options.getFpsMin() + "-" + options.getFpsMax());
				this.previewFormat = previewFormat;
				// Reset so that the next startPreview registers buffers and the callback on the
				// newly opened device.
				bufferCallbackSet = false;
				try {
					camera = android.hardware.Camera.open(options.getCameraId());
				} catch(Exception e) {
					logger.logThrowable("CameraEx", "opening " + options.getCameraId(), e);
				}
				if (camera == null) {
					logger.reportError("CameraEx", "error opening default camera");
				} else {
					camera.setErrorCallback(new Camera.ErrorCallback() {
						@Override
						public void onError(int error, Camera camera)
						{
							if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED) {
								logger.reportError("CameraEx", "Media server died");
							} else {
								logger.reportError("CameraEx", "CameraEx error: " + error);
							}
						}
					});
					Camera.Parameters params = this.camera.getParameters();
					params.setRecordingHint(true);
					params.setPreviewSize(options.getPreviewWidth(), options.getPreviewHeight());
					// The Camera API takes fps ranges scaled by 1000, so a range of 15-30 becomes
					// 15000-30000.
					params.setPreviewFpsRange(options.getFpsMin() * 1000, options.getFpsMax() * 1000);
					// With -1, the device default is read back, so the buffer size computed in
					// startPreview uses the real format.
					if (this.previewFormat != -1) {params.setPreviewFormat(this.previewFormat);} else {this.previewFormat = params.getPreviewFormat();}
					CameraParams.applyParams(params, options);
					camera.setParameters(params);
					try {
						camera.setDisplayOrientation(0);
					} catch (Exception e) {
						logger.logThrowable("CameraEx", "setDisplayOrientation", e);
					}
					result = true;
				}
			} catch (Exception e) {
                handleRuntimeError(e);
				Log.d("CameraEx", "Params: " + options.getPreviewWidth() + "x" + options.getPreviewHeight() +
						" " + options.getFpsMin() + "-" + options.getFpsMax() + " " + previewFormat);
				logger.reportError("CameraEx", "create", e);
			}
			return result;
		}			
		/**
		 * Unlike startPreview, this registers no buffers or callback, and the caller keeps
		 * ownership of the surface. Returns false and leaves previewing unchanged if a step
		 * throws.
		 */
		public boolean startPreviewTexture(SurfaceTexture surface)
		{
			boolean result = false;
			try {
				// A running preview is stopped first, which also releases any offscreen texture
				// left by startPreview.
				if (previewing) {stopPreview();}
				camera.setPreviewTexture(surface);
				camera.startPreview();
				previewing = true;
				result = true;
			} catch (Exception e) {
				if (logErrors) {logger.reportError("CameraEx", "startPreview", e);}
			}
			return result;
		}
		public boolean startPreview(SurfaceHolder surfaceHolder, CameraDataConverter callback)
		{
			boolean result = false;
			try {
				if (previewing) {stopPreview();}
				this.surfaceHolder = surfaceHolder;
				if (surfaceHolder != null) {
					camera.setPreviewDisplay(surfaceHolder);
				} else {
					//no holder: preview into an offscreen texture
					surfaceTexture = new SurfaceTexture((int) (System.currentTimeMillis() % 100) + 100);
					// The offscreen texture gets a name from 100 to 199 taken from the clock;
					// stopPreview or release frees it.
					camera.setPreviewTexture(surfaceTexture);
				}
				// Buffers are registered once per opened camera, not on every restart. Three buffers
				// are sized from the preview dimensions and format, for example 1280x720 at 12
				// bits per pixel is 1,382,400 bytes each.
				if (!bufferCallbackSet) {
					bufferCallbackSet = true;
					int size = options.getPreviewWidth() * options.getPreviewHeight() * ImageFormat.getBitsPerPixel(previewFormat) / 8;
					for (int ii = 0; ii < 3; ii++) {
						camera.addCallbackBuffer(new byte[size]);
					}
					camera.setPreviewCallbackWithBuffer(callback);
				}
				camera.startPreview();
				previewing = true;
				result = true;
			} catch (Exception e) {
				if (logErrors) {logger.reportError("CameraEx", "startPreview", e);}
			}
			return result;
		}
		public void release()
		{
			try {
				// Set first so that any later updateParams, stopPreview or preview call on this
				// instance fails silently.
				logErrors = false;
				if (camera != null) {
					// reconnect runs before stopping. Each teardown step has its own try, so a
					// failure in one still lets the device be released and the field cleared.
					try {
						camera.reconnect();
					} catch (Exception e) {
						logger.logThrowable("CameraEx", "reconnect", e);
					}
					try {
						if (previewing) {
							camera.stopPreview();
						}
					} catch (Exception e) {
						logger.logThrowable("CameraEx", "stopPreview2", e);
					}
					previewing = false;
					try {
						// The buffer callback is cleared before release only when one was
						// registered.
						if (bufferCallbackSet) {camera.setPreviewCallbackWithBuffer(null);}
						camera.release();
					} catch (Exception e) {
						logger.logThrowable("CameraEx", "release", e);
					}
					camera = null;
				}
				if (surfaceTexture != null) {
					surfaceTexture.release();
					surfaceTexture = null;
				}
			} catch (Exception e) {
				logger.logThrowable("CameraEx", "destroy", e);
			}
		}
}
