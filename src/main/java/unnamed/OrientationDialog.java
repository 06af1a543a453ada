/*
 * Lets the user pick landscape or portrait-only recording orientation from a two-row radio list.
 * selectedOrientation holds 0 for landscape or 1 for portrait; it is seeded from the
 * VIDEO_ORIENTATION boolean and changed by row clicks. onDismiss writes it back as a boolean,
 * applies the matching requested orientation to the host activity and logs a START event.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;

public class OrientationDialog extends StackDialog
  {

  /**
   * Row position of the checked entry: 0 is landscape and 1 is portrait-only, matching the order
   * in which the labels are added.
   */
  private int selectedOrientation = 0;

  @Override
  public Dialog onCreateDialog(@SuppressWarnings("UnusedParameters") Bundle savedInstanceState)
    {
    createDialog(Resources2.Layouts.dialog_options_list);

    try
      {
      final ListView listView = (ListView) contentView.findViewById(Resources2.Ids.dialogOptionsListView);

      if (CoreApplication.getPrefs().getBoolean(VideoPrefKey.VIDEO_ORIENTATION))
        {
        selectedOrientation = 1;
        }

      ArrayList<String> values = new ArrayList<>();
      values.add(getResources().getString(Resources2.Strings.landscape));
      values.add(getResources().getString(Resources2.Strings.portrait_only));

      String[] items = values.toArray(new String[values.size()]);

      listView.setAdapter(new ArrayAdapter<String>(dialog.getContext(), Resources2.Layouts.dialog_options_list_choice, Resources2.Ids.dialogOptionsItemRadio, items)
        {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
          {
          // Rows can be recycled, so the checked state is set from selectedOrientation on every
          // bind rather than left over from a previous position.
          View view = super.getView(position, convertView, parent);

          try
            {
            final FrameLayout frameLayout = (FrameLayout) view;
            final RadioButton radioButton = (RadioButton) frameLayout.getChildAt(0);
            radioButton.setChecked(selectedOrientation == position);

            view.setTag(radioButton);

            // The click handler reads the position stored in this tag to learn which row was
            // picked.
            radioButton.setTag(position);
            radioButton.setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(View sender)
              {
              try
                {
                selectedOrientation = (int) sender.getTag();

                // Only rows currently attached to the list are walked; a row that scrolls in later
                // gets its state from getView.
                for (int idx = 0; idx < listView.getChildCount(); idx++)
                  {
                  FrameLayout tmp = (FrameLayout) listView.getChildAt(idx);

                  if (tmp != null)
                    {
                    RadioButton tmpButton = (RadioButton) tmp.getChildAt(0);

                    if (selectedOrientation != (int) tmpButton.getTag())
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

  @Override
  public void onDismiss(DialogInterface dialog)
    {
    super.onDismiss(dialog);

    try
      {
      // Written on each dismissal whether or not the choice changed, and a START event is logged
      // each time too.
      CoreApplication.getPrefs().putBoolean(VideoPrefKey.VIDEO_ORIENTATION, selectedOrientation != 0);

      // The requested orientation is read back from the stored boolean: true gives portrait, false
      // gives landscape.
      hostActivity.setRequestedOrientation(CoreApplication.getPrefs().getBoolean(VideoPrefKey.VIDEO_ORIENTATION) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

      currentDialog.getController().logEvent(dialogName, CaptureService.CaptureCommand.START);
      }
    catch (Exception error)
      {
      ErrorLogger.logError(dialogName, "onDismiss", error);
      }
    }
  }
