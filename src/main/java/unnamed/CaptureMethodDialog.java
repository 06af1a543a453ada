/*
 * Offers the video capture methods as radio rows and applies the chosen one only when the dialog
 * closes. VideoTools.captureLabelIds and VideoTools.captureTypes are read as parallel arrays: row
 * i shows label i and stands for type i. Clicks only update the pending captureMethod field and
 * the visible radios. onDismiss then compares that field with the stored VIDEO_CAPTURE_METHOD. If
 * they differ, it stores the field, passes it to VideoTools.updateCaptureMethod and reports a
 * START capture command.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;

public class CaptureMethodDialog
extends StackDialog
{
    /**
     * Pending capture type, not a row index; it is set in onCreateDialog and by clicks, and read
     * in onDismiss.
     */
    private int captureMethod;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        this.createDialog(R.layout.dialog_options_list);
        try
        {
            ListView optionsList = (ListView) this.contentView.findViewById(R.id.dialogOptionsListView);
            ArrayList<String> params = new ArrayList<String>();
            int activeType = CoreApplication.getPrefs().getIntValue(VideoPrefKey.VIDEO_CAPTURE_METHOD,
                    VideoSettings.defaultCaptureMethod
                );
            int selectedIndex = 0;

            // The loop runs over captureLabelIds but indexes captureTypes with the same i, so
            // captureTypes needs at least as many entries. If the stored type matches no entry,
            // selectedIndex stays 0; with duplicate types the last match wins.
            for (int i = 0; i < VideoTools.captureLabelIds.length; i++)
            {
                params.add(this.getResources().getString(VideoTools.captureLabelIds[i]));

                if (activeType == VideoTools.captureTypes[i])
                    selectedIndex = i;
            }

            // Seeding the pending value from the matched row means that closing without a click
            // normally changes nothing. When no row matched, the value becomes captureTypes[0],
            // and onDismiss stores it because it differs from the saved value.
            this.captureMethod = VideoTools.captureTypes[selectedIndex];
            final String[] names = params.toArray(new String[params.size()]);
            final int initialSelected = selectedIndex;

            optionsList.setAdapter(
                new ArrayAdapter<String>(this.dialog.getContext(),
                    R.layout.dialog_options_list_choice, R.id.dialogOptionsItemRadio,
                    names
                )
                {
                    private int selected = initialSelected;

                    @Override
                    public View getView(int position, View view, ViewGroup parent)
                    {
                        view = super.getView(position, view, parent);

                        try
                        {
                            FrameLayout layout = (FrameLayout) view;
                            RadioButton radio = (RadioButton) layout.getChildAt(0);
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
                                            // Only the pending field changes here; nothing is
                                            // saved until onDismiss.
                                            captureMethod = VideoTools.captureTypes[selected];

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

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The base dismissal runs first, and the preference work below still runs afterwards using
        // the field's last value.
        super.onDismiss(dialog);
        try
        {
            int currentMethod = CoreApplication.getPrefs().getIntValue(VideoPrefKey.VIDEO_CAPTURE_METHOD,
                    VideoSettings.defaultCaptureMethod
                );

            // Example: the stored type equals captureTypes[0], and the user picks row 1 and
            // closes. The values differ, so captureTypes[1] is saved and applied and START is
            // reported; reopening and closing without a click finds them equal and does nothing.
            if (currentMethod != this.captureMethod)
            {
                // The preference is written before updateCaptureMethod, so that call runs with the
                // new value already saved.
                CoreApplication.getPrefs().putInt(VideoPrefKey.VIDEO_CAPTURE_METHOD, this.captureMethod);
                VideoTools.updateCaptureMethod(this.captureMethod);

                this.currentDialog.getController().logEvent(this.dialogName, CaptureService.CaptureCommand.START);
            }
        }
        catch (Exception error)
        {
            ErrorLogger.logError(this.dialogName, "onDismiss", error);
        }
    }
}
