/*
 * Shows a zoom seek bar for the active camera, labelled from the camera's stored comma-separated
 * zoom list.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

public class ZoomDialog extends OptionsDialog
{
    public ZoomDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.initDefault();

        int cn = settings.getIntValue(CameraKey.CAMERA_ACTIVE_CAMERA, 0);

        String zoomStr = settings.getIndexedString(CameraKey.CAMERA__SUPPORT_ZOOMS, cn, "");

        // Every entry must parse as an integer, or parseInt throws; CameraSettingsDialog opens
        // this dialog only when the list is non-empty.
        String[] zoomEntries = zoomStr.split(",");
        final int[] zoomLevels = new int[zoomEntries.length];

        int ind = 0;
        int total=0;
        // The first entry is dropped and later ones are summed, so "100,10,20" gives levels 0, 10
        // and 30.
        for(String z : zoomEntries) {
            total += Integer.parseInt(z);
            if(ind == 0)
                total=0;
            zoomLevels[ind++] = total;
        }

        addSeekBarWithLabels(-1, PrefStore.keyWithIndex(CameraKey.CAMERA__ZOOM, cn), new LabelProvider() {
            @Override
            public String getLabel(int i) {
                String labelStr = "";
                try {
                    // Positions 0 to 100 map onto levels by i*length/101, so with 3 levels 0 to 33
                    // show level 0, 34 to 67 level 1, and 68 to 100 level 2.
                    labelStr = zoomLevels[i * zoomLevels.length / 101] + "%";
                } catch (Exception e) {
                    ErrorLogger.logError(dialogName, "SeekLabel", e);
                }
                return labelStr;
            }
        }, 0, 100);

        return dialog;
    }
}
