/*
 * Lets the user pick the video encoder from an EncoderList loaded when the dialog is built. The
 * rows show encodersList.getNames(). The row whose position equals indexOf the stored
 * VIDEO_ACTIVE_ENCODER_NAME starts checked, and the adapter's selected field holds the current row
 * for getView and the click listener. A click resolves the row back to a name. When that name
 * differs from the stored one, it is saved, handed to VideoTools.applyEncoderFormat and followed
 * by a START capture command, and then the other visible radios are unchecked.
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

public class EncoderDialog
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

            // The list is loaded once here, and both the row labels and the later getName lookups
            // use this same instance, so positions and names line up.
            EncoderList encodersList = new EncoderList().load();
            String activeEncoder = CoreApplication.getPrefs().getString(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME);
            // If indexOf returns a value that is not a row position, such as -1, no row starts
            // checked.
            int selectedEncoder = encodersList.indexOf(activeEncoder);

            final String[] names = encodersList.getNames();

            optionsList.setAdapter(
                new ArrayAdapter<String>(this.dialog.getContext(),
                    R.layout.dialog_options_list_choice, R.id.dialogOptionsItemRadio,
                    names
                )
                {
                    private int selected = selectedEncoder;

                    @Override
                    public View getView(int position, View view, ViewGroup parent)
                    {
                        view = super.getView(position, view, parent);

                        try
                        {
                            FrameLayout layout = (FrameLayout) view;
                            RadioButton radio = (RadioButton) layout.getChildAt(0);
                            // Checked state always comes from selected, so recycled row views
                            // cannot carry a stale check mark.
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
                                            selected = (Integer) v.getTag();
                                            // A null name skips saving, but the radio sweep below
                                            // still runs.
                                            String encoderName = encodersList.getName(selected);

                                            if (encoderName != null)
                                            {
                                                // Saving and applying happen only when the chosen
                                                // name differs from the stored one, so reselecting
                                                // the active encoder only runs the sweep.
                                                if (!CoreApplication.getPrefs().getString(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME).equals(encoderName))
                                                {
                                                    CoreApplication.getPrefs().putString(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME, encoderName);
                                                    // The name is saved before applyEncoderFormat runs,
                                                    // and START is reported after both.
                                                    VideoTools.applyEncoderFormat(encoderName);

                                                    currentDialog.getController().logEvent(dialogName, CaptureService.CaptureCommand.START);
                                                }
                                            }

                                            // Only the attached children are unchecked; off-screen
                                            // rows take their state from selected when getView
                                            // rebuilds them.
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
