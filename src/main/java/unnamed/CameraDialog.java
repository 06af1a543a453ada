/*
 * Lets the user choose the active camera from a radio list with one row per camera, counted by
 * CAMERA_NUMBER_OF_CAMERAS. Row i is labelled by ResolutionDialog.getCameraName(i), so a row
 * position equals the camera index stored in CAMERA_ACTIVE_CAMERA. The adapter keeps the checked
 * position in its selected field, and getView draws each row from it. A click saves the new index,
 * reports a START capture command when it changed, and unchecks the other visible rows.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;

public class CameraDialog
extends StackDialog
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        this.createDialog(R.layout.dialog_options_list);
        try
        {
            ListView optionsList = (ListView) this.contentView.findViewById(R.id.dialogOptionsListView);

            ArrayList<String> params = new ArrayList<String>();

            // With a count of 0 or less the loop adds nothing and the list is empty.
            int cameras = CoreApplication.getPrefs().getInt(CameraKey.CAMERA_NUMBER_OF_CAMERAS);
            for (int i = 0; i < cameras; i++)
                params.add(ResolutionDialog.getCameraName(i));

            // The stored index is used directly as the initial row, so an index outside 0 to
            // cameras-1 leaves every row unchecked.
            int selectedCamera = CoreApplication.getPrefs().getIntValue(CameraKey.CAMERA_ACTIVE_CAMERA,
                    0
                );

            final String[] names = params.toArray(new String[params.size()]);

            optionsList.setAdapter(
                new ArrayAdapter<String>(this.dialog.getContext(),
                    R.layout.dialog_options_list_choice, R.id.dialogOptionsItemRadio,
                    names
                )
                {
                    // selectedCamera is never reassigned, which is what lets the anonymous adapter
                    // capture it without a final copy.
                    private int selected = selectedCamera;

                    @Override
                    public View getView(int position, View view, ViewGroup parent)
                    {
                        view = super.getView(position, view, parent);

                        try
                        {
                            FrameLayout layout = (FrameLayout) view;
                            RadioButton radio = (RadioButton) layout.getChildAt(0);
                            // Recycled rows are reset from selected every time, so the checked
                            // state never leaks from a reused view.
                            radio.setChecked(this.selected == position);
                            view.setTag(radio);

                            radio.setTag(position);
                            radio.setOnClickListener(
                                new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        try
                                        {
                                            // The tag set in getView is the row position, which
                                            // doubles as the camera index saved below.
                                            selected = (Integer) v.getTag();

                                            int currentCamera = CoreApplication.getPrefs().getIntValue(CameraKey.CAMERA_ACTIVE_CAMERA,
                                                    0
                                                );

                                            // Example: camera 0 is active and the user taps row 1;
                                            // 0 differs from 1, so 1 is stored and START is
                                            // reported. Tapping row 0 again afterwards stores 0
                                            // and reports once more.
                                            if (currentCamera != selected)
                                            {
                                                CoreApplication.getPrefs().putInt(CameraKey.CAMERA_ACTIVE_CAMERA, selected);
                                                // Unlike the audio dialogs, logEvent is called here
                                                // without the trailing boolean.
                                                currentDialog.getController().logEvent(dialogName, CaptureService.CaptureCommand.START);
                                            }

                                            // The sweep covers only attached children; the tapped
                                            // radio stays checked from its own click, and rows off
                                            // screen are corrected by getView.
                                            for (int i = 0; i < optionsList.getChildCount(); i++)
                                            {
                                                FrameLayout item = (FrameLayout) optionsList.getChildAt(i);

                                                if (item != null)
                                                {
                                                    RadioButton itemRadio = (RadioButton) item.getChildAt(0);

                                                    if (selected != ((Integer) itemRadio.getTag()))
                                                        itemRadio.setChecked(false);
                                                }
                                            }
                                        }
                                        catch (Exception error)
                                        {
                                            ErrorLogger.logError(dialogName, "onClick", error);
                                        }
                                    }
                                }
                            );
                        }
                        catch (Exception error)
                        {
                            ErrorLogger.logError(dialogName, "getView", error);
                        }

                        return view;
                    }
                }
            );
        }
        catch (Exception error)
        {
            ErrorLogger.logError(dialogName, "onCreateDialog", error);
        }

        return this.dialog;
    }
}
