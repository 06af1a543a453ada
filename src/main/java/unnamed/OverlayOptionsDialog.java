/*
 * Builds a scrolling list of overlay options: switches for battery info, IP address and time
 * stamp, plus a text field for a signature, with dividers between them. Each switch writes its
 * preference and logs a START event as soon as it is toggled. The signature is saved only in
 * onDismiss, and only when it differs from the stored value. The order of the addView calls sets
 * the on-screen order.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class OverlayOptionsDialog extends StackDialog
  {
  /**
   * Kept as a field because onDismiss reads the edited text after the views are built.
   */
  private EditText signatureEdit;

  @Override
  public Dialog onCreateDialog(@SuppressWarnings("UnusedParameters") Bundle savedInstanceState)
    {
    createDialog(Resources2.Layouts.dialog_options_scroll);

    try
      {
      LinearLayout linearLayout = (LinearLayout) contentView.findViewById(Resources2.Ids.dialogOptionsLinearLayout);

      // The switch row layout is reused for each toggle option; its Switch is found by id and
      // given a label, the stored value and a listener.
      View batteryStamp = getActivity().getLayoutInflater().inflate(Resources2.Layouts.dialog_options_list_switch, null);
      Switch s = (Switch) batteryStamp.findViewById(Resources2.Ids.dialogOptionsItemSwitch);
      s.setText(getResources().getString(Resources2.Strings.battery_info));
      s.setChecked(CoreApplication.getPrefs().getBoolean(VideoPrefKey.VIDEO_BATTERY_STAMP));
      // The preference is written on each toggle rather than at dismissal, and a START event
      // follows every change.
      s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
        // Failures in writing or logging are caught here so that a toggle error does not escape
        // the listener.
        try
          {
          CoreApplication.getPrefs().putBoolean(VideoPrefKey.VIDEO_BATTERY_STAMP, isChecked);
          currentDialog.getController().logEvent(dialogName, CaptureService.CaptureCommand.START);
          }
        catch (Exception error)
          {
          ErrorLogger.logError(dialogName, "onCheckedChanged", error);
          }
        }
      });
      linearLayout.addView(batteryStamp);
      // A divider follows each row except the last.
      linearLayout.addView(getActivity().getLayoutInflater().inflate(Resources2.Layouts.dialog_options_divider, null));

      View ipStamp = getActivity().getLayoutInflater().inflate(Resources2.Layouts.dialog_options_list_switch, null);
      // s is reassigned to this row's switch; listeners set earlier stay on their own switches.
      s = (Switch) ipStamp.findViewById(Resources2.Ids.dialogOptionsItemSwitch);
      s.setText(getResources().getString(Resources2.Strings.ip_address));
      s.setChecked(CoreApplication.getPrefs().getBoolean(VideoPrefKey.VIDEO_IP_STAMP));
      s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
        try
          {
          CoreApplication.getPrefs().putBoolean(VideoPrefKey.VIDEO_IP_STAMP, isChecked);
          currentDialog.getController().logEvent(dialogName, CaptureService.CaptureCommand.START);
          }
        catch (Exception error)
          {
          ErrorLogger.logError(dialogName, "onCheckedChanged", error);
          }
        }
      });
      linearLayout.addView(ipStamp);
      linearLayout.addView(getActivity().getLayoutInflater().inflate(Resources2.Layouts.dialog_options_divider, null));

      // The edit row holds a label TextView and an EditText, found by separate ids.
      View signature = getActivity().getLayoutInflater().inflate(Resources2.Layouts.dialog_options_list_edit, null);
      TextView text = (TextView) signature.findViewById(Resources2.Ids.dialogOptionsItemEditText);
      text.setText(getResources().getString(Resources2.Strings.signature));
      signatureEdit = (EditText) signature.findViewById(Resources2.Ids.dialogOptionsItemEditEdit);
      // Shows the stored signature; nothing is written here, and the value is only checked again
      // in onDismiss.
      signatureEdit.setText(CoreApplication.getPrefs().getString(VideoPrefKey.VIDEO_STAMP));
      linearLayout.addView(signature);
      linearLayout.addView(getActivity().getLayoutInflater().inflate(Resources2.Layouts.dialog_options_divider, null));

      // The time stamp switch, added last, behaves like the battery and IP switches.
      View timeStamp = getActivity().getLayoutInflater().inflate(Resources2.Layouts.dialog_options_list_switch, null);
      s = (Switch) timeStamp.findViewById(Resources2.Ids.dialogOptionsItemSwitch);
      s.setText(getResources().getString(Resources2.Strings.time_stamp));
      s.setChecked(CoreApplication.getPrefs().getBoolean(VideoPrefKey.VIDEO_TIME_STAMP));
      s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
        try
          {
          CoreApplication.getPrefs().putBoolean(VideoPrefKey.VIDEO_TIME_STAMP, isChecked);
          currentDialog.getController().logEvent(dialogName, CaptureService.CaptureCommand.START);
          }
        catch (Exception error)
          {
          ErrorLogger.logError(dialogName, "onCheckedChanged", error);
          }
        }
      });
      linearLayout.addView(timeStamp);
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
      // The stored value is read with an empty-string fallback, so an empty field with no stored
      // signature counts as unchanged and writes nothing.
      if (!signatureEdit.getText().toString().equals(CoreApplication.getPrefs().getStringValue(VideoPrefKey.VIDEO_STAMP, "")))
        {
        // A START event is logged only when the signature was actually saved.
        CoreApplication.getPrefs().putString(VideoPrefKey.VIDEO_STAMP, signatureEdit.getText().toString());
        currentDialog.getController().logEvent(dialogName, CaptureService.CaptureCommand.START);
        }
      }
    catch (Exception error)
      {
      ErrorLogger.logError(dialogName, "onDismiss", error);
      }
    }
  }
