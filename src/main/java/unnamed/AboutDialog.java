/*
 * Shows an about dialog with the app version and a button that closes the dialog stack and opens
 * the message dialog with empty text. Any exception during setup or the click is logged under this
 * dialog's name rather than thrown.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AboutDialog extends StackDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.createDialog(Resources2.Layouts.dialog_options_about);

        try {
            ((TextView)contentView.findViewById(Resources2.Ids.dialogOptionsAboutVersion)).setText(CoreApplication.getAppVersion());
            contentView.findViewById(Resources2.Ids.dialogOptionsAboutSend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Every dialog in the stack is dismissed first, so the message dialog
                        // opens alone with no parent.
                        currentDialog.dismissAll();
                        SendMsgDialog.create(currentDialog.getActivity(), "");
                    } catch (Exception e) {
                        ErrorLogger.logError(dialogName, "button", e);
                    }
                }
            });

        } catch(Exception e) {
            ErrorLogger.logError(dialogName, "onCreateDialog", e);
        }

        return dialog;
    }
}
