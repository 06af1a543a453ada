/*
 * Dialog that edits the publish URL and stream name. onCreateDialog fills both fields from
 * preferences, and onDismiss reads them back and stores them, so whatever the fields hold when the
 * dialog is dismissed is saved. run has no action.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.vellevia.rtmpcamera.App;
import com.vellevia.rtmpcamera.R;

public class OptionsDestDialog extends StackDialog implements OptionItem {
    @Override
    public String getName() {
        return "OptionsDestAddress";
    }

    @Override
    public int getTitleId() {
        return R.string.publish_address;
    }

    @Override
    public void run(Activity act) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is created first because the fields below are looked up in it.
        createDialog(R.layout.dialog_options_dest);

        try{
            EditText url = contentView.findViewById(R.id.dialogOptionsDestURL);

            // An empty string is shown when no value is stored.
            url.setText(CoreApplication.getPrefs().getStringValue(NetConfigKey.NET_URL, ""));

            EditText sName = contentView.findViewById(R.id.dialogOptionsDestStreamName);
            sName.setText(CoreApplication.getPrefs().getStringValue(NetConfigKey.NET_STREAM_NAME, ""));
        }catch (Exception ex){
            ErrorLogger.logError(getName(), "onCreateDialog", ex);
        }

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fields are read from the stored dialog, not from the argument.
        super.onDismiss(this.dialog);

        try{
            EditText url = this.dialog.findViewById(R.id.dialogOptionsDestURL);
            String urlValue = url.getText().toString();

            EditText sName = this.dialog.findViewById(R.id.dialogOptionsDestStreamName);
            String sNameValue = sName.getText().toString();

            // Both values are written in one chained call; if a lookup above throws, neither is
            // saved and the error is logged.
            CoreApplication.getPrefs().putString(NetConfigKey.NET_URL, urlValue).putString(NetConfigKey.NET_STREAM_NAME, sNameValue);
        }catch (Exception ex){
            ErrorLogger.logError(getName(), "onDismiss", ex);
        }
    }
}
