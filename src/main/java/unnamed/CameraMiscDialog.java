/*
 * Shows a radio group of supported values for one camera parameter, picked by the "index" argument
 * that CameraSettingsDialog passes.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import java.util.LinkedList;

public class CameraMiscDialog extends OptionsDialog
{
    public CameraMiscDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.initDefault();

        int ind = getArguments().getInt("index");

        int cn = settings.getIntValue(CameraKey.CAMERA_ACTIVE_CAMERA, 0);

        // supportKeys and listParamKeys are read at the same index; with no supported list the
        // dialog stays empty.
        CameraKey k = CameraParams.supportKeys[ind];
        LinkedList<String> supported = CameraParams.getSupportedList(k, cn);

        if(supported != null) {
            // Stored under the parameter key combined with the camera number, so each camera keeps
            // its own choice.
            addRadioGroup(PrefStore.keyWithIndex(CameraParams.listParamKeys[ind], cn), supported);
        }

        return dialog;
    }
}
