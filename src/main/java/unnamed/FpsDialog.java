/*
 * Builds the list of offered frame rates from what the cameras support and saves the chosen rate
 * as VIDEO_ACTIVE_FPS. It first folds every camera's CAMERA__SUPPORT_FPS ranges into one overall
 * minimum and maximum. It then keeps the VideoSettings.frameRates presets up to that maximum and
 * adds the device limits when they fall outside the first and last preset. The row whose text
 * equals the stored rate starts checked, and the adapter's selected field tracks the choice. A
 * click stores the new rate, reports a START capture command when the rate changed, and unchecks
 * the other visible rows.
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

public class FpsDialog
extends StackDialog
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        this.createDialog(R.layout.dialog_options_list);
        try
        {
            ListView optionsList = (ListView) this.contentView.findViewById(R.id.dialogOptionsListView);
            // These start values let the first parsed range replace both; if no range is parsed
            // they stay at the limits of int.
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            int cameras = CoreApplication.getPrefs().getInt(CameraKey.CAMERA_NUMBER_OF_CAMERAS);

            if (cameras > 0)
            {
                // get largest range
                for (int k = 0; k < cameras; k++)
                {
                    // Each camera has its own indexed string of comma-separated entries; a null
                    // string skips that camera.
                    String rateString = CoreApplication.getPrefs().getStringIndexed(CameraKey.CAMERA__SUPPORT_FPS, k);

                    if (rateString != null)
                    {
                        String[] rates = rateString.split(",");

                        for (String rate : rates)
                        {
                            // range[0] is taken as the low end and range[1] as the high end; a
                            // null result is skipped.
                            int[] range = CameraTools.parseFpsRange(rate);

                            if (range != null)
                            {
                                if (min > range[0])
                                    min = range[0];

                                if (max < range[1])
                                    max = range[1];
                            }
                        }
                    }
                }
            }

            // Example with presets 15, 24, 30 and camera ranges 7-30 and 10-60: min is 7 and max
            // is 60, so the rows are 7, 15, 24, 30, 60. With no cameras or no parsed range, min
            // stays Integer.MAX_VALUE and max stays Integer.MIN_VALUE, no branch adds anything,
            // and the list is empty.
            ArrayList<String> params = new ArrayList<String>();

            // add the device minimum when it is below the smallest preset.
            if (min < VideoSettings.frameRates[0])
                params.add("" + min);

            // Presets are filtered only against max, so presets below the device minimum are still
            // listed.
            for (int k = 0; k < VideoSettings.frameRates.length; k++)
                if (VideoSettings.frameRates[k] <= max)
                    params.add("" + VideoSettings.frameRates[k]);

            // add the device maximum when it exceeds the largest preset.
            if (max > VideoSettings.frameRates[VideoSettings.frameRates.length - 1])
                params.add("" + max);

            int active = -1;
            // 24 is the default passed in. If the stored rate is not among the rows, active stays
            // -1 and no radio starts checked.
            int rate = CoreApplication.getPrefs().getIntValue(VideoPrefKey.VIDEO_ACTIVE_FPS,
                    24);

            // The comparison is by text against the decimal form of the rate; with duplicate rows
            // the last match wins.
            for (int k = 0; k < params.size(); k++)
                if (params.get(k).equals("" + rate))
                    active = k;

            final String[] names = params.toArray(new String[params.size()]);
            final int initialSelected = active;

            optionsList.setAdapter(new ArrayAdapter<String>(this.dialog.getContext(),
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
                                            // This reread uses getInt, without the default of 24
                                            // used above.
                                            int rate = CoreApplication.getPrefs().getInt(VideoPrefKey.VIDEO_ACTIVE_FPS);
                                            String suggestedRate = names[selected];

                                            // The comparison is again by text, and the row text is
                                            // parsed back to an int only when it differs. Example:
                                            // stored 24 and tapped row "30" stores 30 and reports
                                            // START.
                                            if (!suggestedRate.equals("" + rate))
                                            {
                                                CoreApplication.getPrefs().putInt(VideoPrefKey.VIDEO_ACTIVE_FPS, Integer.parseInt(suggestedRate));
                                                currentDialog.getController().logEvent(dialogName, CaptureService.CaptureCommand.START);
                                            }

                                            // Only the attached rows are unchecked; rows off
                                            // screen are redrawn from selected in getView.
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
