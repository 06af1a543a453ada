/*
 * Lets the user pick low, medium or high video quality from a three-row radio list. The stored
 * VIDEO_QUALITY value, 1 when unset, is the position of the checked row. A click stores the new
 * position at once and logs a START event, so the choice is saved on click rather than when the
 * dialog closes.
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

public class VideoQualityDialog extends StackDialog
  {

  @Override
  public Dialog onCreateDialog(@SuppressWarnings("UnusedParameters") Bundle savedInstanceState)
    {

    createDialog(Resources2.Layouts.dialog_options_list);
    try
      {
      final ListView listview = (ListView) contentView.findViewById(Resources2.Ids.dialogOptionsListView);
      // Quality values and row positions are the same numbers: 0 is low, 1 medium and 2 high, in
      // the order the labels are added below.
      final int quality = CoreApplication.getPrefs().getIntValue(VideoPrefKey.VIDEO_QUALITY, 1);

      ArrayList<String> values = new ArrayList<>();
      values.add(getResources().getString(Resources2.Strings.low));
      values.add(getResources().getString(Resources2.Strings.medium));
      values.add(getResources().getString(Resources2.Strings.hi));

      String[] items = values.toArray(new String[values.size()]);

      listview.setAdapter(new ArrayAdapter<String>(dialog.getContext(), Resources2.Layouts.dialog_options_list_choice, Resources2.Ids.dialogOptionsItemRadio, items)
        {
        // Kept as an adapter field so that every bind, including recycled rows, reflects the
        // latest click.
        private int selectedQuality = quality;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
          {
          View view = super.getView(position, convertView, parent);

          try
            {
            final FrameLayout frameLayout = (FrameLayout) view;
            final RadioButton radioButton = (RadioButton) frameLayout.getChildAt(0);
            // A stored value outside 0..2 leaves all three rows unchecked.
            radioButton.setChecked(selectedQuality == position);

            view.setTag(radioButton);

            // The click handler reads this tag to learn which position was picked.
            radioButton.setTag(position);
            radioButton.setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(View sender)
              {
              try
                {
                selectedQuality = (int) sender.getTag();
                // Stored on every click, even when the same row is clicked again, and each click
                // logs a START event.
                CoreApplication.getPrefs().putInt(VideoPrefKey.VIDEO_QUALITY, selectedQuality);

                currentDialog.getController().logEvent(dialogName, CaptureService.CaptureCommand.START);

                // Only rows attached to the list are unchecked; rows bound later take their state
                // from selectedQuality.
                for (int idx = 0; idx < listview.getChildCount(); idx++)
                  {
                  FrameLayout tmp = (FrameLayout) listview.getChildAt(idx);

                  if (tmp != null)
                    {
                    RadioButton tmpButton = (RadioButton) tmp.getChildAt(0);

                    if (selectedQuality != (int) tmpButton.getTag())
                      {
                      tmpButton.setChecked(false);
                      }
                    }
                  }
                }
              catch (Exception error)
                {
                ErrorLogger.logError(dialogName, "onClick", error);
                }
              }
            });
            }
          catch (Exception error)
            {
            ErrorLogger.logError(dialogName, "getView", error);
            }

          return view;
          }
        });
      }
    catch (Exception error)
      {
      ErrorLogger.logError(dialogName, "onCreateDialog", error);
      }

    return dialog;
    }
  }
