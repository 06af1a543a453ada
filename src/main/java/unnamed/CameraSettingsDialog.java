/*
 * Builds the camera settings list for the active camera number, adding a control only when that
 * camera's stored support entry shows it is available: flash and stabilization switches, zoom and
 * exposure child dialogs, and one child dialog per supported list parameter. Every stored key is
 * combined with the camera number, so each camera keeps separate values. Reset clears the camera
 * parameters, unchecks the switches and logs an update-capture event.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import unnamed.CaptureService.CaptureCommand;

public class CameraSettingsDialog extends OptionsDialog
{
    /**
     * Both switches stay null when the camera lacks that feature, which is why reset checks them.
     */
    private Switch stabilizationSwitch = null;
    private Switch flashModeSwitch = null;

    public static void resetCameraDefaults() {
        try {
            CameraParams.clearParams();
        } catch (Exception e) {}
    }


    public CameraSettingsDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.initialize(CaptureCommand.UPDATE_CAPTURE, CaptureManager.MODE_VIDEO);

        int cn = settings.getIntValue(CameraKey.CAMERA_ACTIVE_CAMERA, 0);

        String flashModesSupport = settings.getIndexedString(CameraKey.CAMERA__SUPPORT_FLASH_MODES, cn, "");
        if(flashModesSupport.length() > 0) {
            flashModeSwitch = addSwitch(Resources2.Strings.flash_mode, PrefStore.keyWithIndex(CameraKey.CAMERA__FLASH_MODES, cn));
        }

        if(settings.getIndexedString(CameraKey.CAMERA__SUPPORT_ZOOMS, cn, "").length() > 0) {
            addChildDialog(ZoomDialog.class, "DialogZoom", Resources2.Strings.zoom);
        }

        if(settings.getIndexedBoolean(CameraKey.CAMERA__SUPPORT_STABILIZATION, cn, false)) {
            stabilizationSwitch = addSwitch(Resources2.Strings.stabilization, PrefStore.keyWithIndex(CameraKey.CAMERA__STABILIZATION, cn));
        }

        for(int i=0; i<CameraParams.listParamKeys.length; i++) {
            CameraKey supportKey = CameraParams.supportKeys[i];
            if(CameraParams.isSupported(supportKey, cn)) {
                Bundle args = new Bundle();
                args.putInt("index", i);
                // Each child gets its table position as "index", which CameraMiscDialog uses to
                // pick the same parameter.
                addChildDialogWithArgs(CameraMiscDialog.class, "DialogCameraMisc", CameraParams.labelIds[i], args);
            }
        }

        // Integer.MIN_VALUE marks a missing max exposure entry, so the exposure dialog appears
        // only when one is stored.
        if(settings.getIndexedInt(CameraKey.CAMERA__SUPPORT_MAX_EXPOSURE, cn, Integer.MIN_VALUE) != Integer.MIN_VALUE) {
            addChildDialog(ExposureDialog.class, "DialogExposure", Resources2.Strings.exposure_compensation);
        }

        addButton(Resources2.Strings.reset, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Camera params are cleared before the switches are unchecked.
                CameraSettingsDialog.resetCameraDefaults();
                if(stabilizationSwitch != null) {
                    stabilizationSwitch.setChecked(false);
                }
                if(flashModeSwitch != null) {
                    flashModeSwitch.setChecked(false);
                }
                currentDialog.getController().logEvent(dialogName, CaptureCommand.UPDATE_CAPTURE);
            }
        });

        return dialog;
    }
}
