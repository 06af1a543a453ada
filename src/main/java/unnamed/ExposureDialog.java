/*
 * Shows an exposure compensation seek bar for the active camera, spanning its stored minimum to
 * maximum and labelling each step with its exposure value.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

public class ExposureDialog extends OptionsDialog
{
    public ExposureDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.initDefault();

        int cn = settings.getIntValue(CameraKey.CAMERA_ACTIVE_CAMERA, 0);

        final int maxEv = settings.getIndexedInt(CameraKey.CAMERA__SUPPORT_MAX_EXPOSURE, cn, 0);
        final int minEv = settings.getIndexedInt(CameraKey.CAMERA__SUPPORT_MIN_EXPOSURE, cn, 0);

        // For min -3 and max 3 this passes 3 and 6. The label for position i is minEv + i, so
        // position 0 reads "-3" and position 6 reads "3".
        addSeekBarWithLabels(-1, PrefStore.keyWithIndex(CameraKey.CAMERA__EXPOSURE, cn), new LabelProvider() {
            @Override
            public String getLabel(int i) {
                String labelStr = "";
                try {
                    labelStr = "" + (minEv + i);
                } catch (Exception e) {
                    ErrorLogger.logError(dialogName, "SeekLabel", e);
                }
                return labelStr;
            }
        }, -minEv, maxEv - minEv);

        return dialog;
    }
}
