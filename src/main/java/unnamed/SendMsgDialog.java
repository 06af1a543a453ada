/*
 * Shows an editable message box prefilled from the "text" argument. Its Send button either handles
 * a debug command phrase or sends a diagnostic report with the text. The phrases "saver on",
 * "debug on" and "debug off" must be the entire text, matched case-insensitively with no trimming,
 * so " debug on" is sent as a message. Close only dismisses, and setup or send failures are logged
 * rather than thrown.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;

public class SendMsgDialog extends StackDialog {

    public SendMsgDialog() {
    }

    /**
     * Arguments are set before showDialog so onCreateDialog can read "text".
     */
    public static StackDialog create(Activity act, String text) {
        Bundle args = new Bundle();
        args.putString("text", text);
        SendMsgDialog dialog = new SendMsgDialog();
        dialog.setArguments(args);
        dialog.showDialog(null, "DialogSendMsg", Resources2.Strings.send_developer, act);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.createDialog(Resources2.Layouts.dialog_send_msg);

        try {
            // A missing or null "text" argument falls back to an empty box.
            String text = getArguments().getString("text");
            if(text == null)
                text = "";

            final EditText input = (EditText)contentView.findViewById(Resources2.Ids.dialogSendMsgText);
            input.setText(text);
            // Top-left gravity keeps multi-line text starting at the top corner rather than
            // vertically centered.
            input.setGravity(Gravity.TOP | Gravity.LEFT);

            builder.setPositiveButton(Resources2.Strings.send,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                String text = input.getText().toString();

                                if(text.equalsIgnoreCase("saver on")) {
                                    CoreApplication.getPrefs().putBoolean(PrefKey.CORE_DEBUG_LOG_SAVER, true);
                                    DebugLogSaver.start();
                                } else if(text.equalsIgnoreCase("debug on")) {
                                    CoreApplication.getPrefs().putBoolean(PrefKey.CORE_DEBUG, true);
                                    Log.i("DEBUG", "--------------------------------------DEBUG ON--------------------------------------");
                                } else if(text.equalsIgnoreCase("debug off")) {
                                    CoreApplication.getPrefs().putBoolean(PrefKey.CORE_DEBUG, false);
                                    Log.i("DEBUG", "--------------------------------------DEBUG OFF--------------------------------------");
                                } else {
                                    // The checkbox is read at send time, so its current state sets
                                    // includeLog.
                                    boolean includeLog = ((CheckBox)contentView.findViewById(Resources2.Ids.dialogSendMsgIncludeCheckBox)).isChecked();

                                    // Any text that matches none of the phrases, including empty
                                    // text, is sent.
                                    DiagnosticReport.sendReport(currentDialog.getActivity(), text, true, includeLog, false);
                                }
                            } catch (Exception e) {
                                ErrorLogger.logError(dialogName, "send", e);
                            }
                        }
                    }
            )
                    .setNegativeButton(Resources2.Strings.close, null);

            // The dialog is rebuilt from the builder after the buttons are set, since an
            // AlertDialog only gets the buttons its builder held when create ran.
            dialog = builder.create();

            dialog.setCanceledOnTouchOutside(false);//avoid clicking on other places to close the dialog

        } catch(Exception e) {
            ErrorLogger.logError(dialogName, "onCreateDialog", e);
        }

        return dialog;
    }

}
