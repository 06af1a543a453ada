/*
 * Shows an unrecoverable error with one exit button. The message names the failing component,
 * which is mapped to a cause text. Set the message before showDialog, because onCreateDialog reads
 * it. Both the exit button and the release of back finish the activity and end the process.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class FatalDialog extends StackDialog implements DialogInterface.OnKeyListener
{
    private String message;

    public FatalDialog setMessage(String message)
    {
        this.message = message;
        return this;
    }

    public static void show(Activity activity, String message)
    {
        FatalDialog dialog = new FatalDialog();
        dialog.setMessage(message).
                showDialog(null, "FatalDlg", R.string.attention, activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        createDialog(R.layout.dialog_error);
        TextView textView = (TextView)contentView.findViewById(R.id.errorTextView);
        Analytics.sendEvent(AppEvent.FATAL_DLG, message);
        // message is a component name; the three known names map to a cause string, any other
        // message (or none) shows no cause.
        int cause = -1;
        // String.valueOf turns a null message into the text "null", so the switch cannot throw on
        // null and falls to the default case.
        switch (String.valueOf(message)) {
            case "CameraTools": cause = R.string.bad_camera; break;
            case "VideoEncoderTools": cause = R.string.bad_encoder; break;
            case "VideoTools": cause = R.string.bad_capture; break;
            default: break;
        }
        // Example: VideoTools gives the fatal text, a blank line, then the cause label, a space
        // and the bad-capture text.
        textView.setText(hostActivity.getResources().getString(R.string.fatal_msg) + (cause == -1 ? "" : "\r\n\r\n" +
                hostActivity.getResources().getString(R.string.cause) + " " + hostActivity.getResources().getString(cause)));
        // The send-errors link shares the error layout but is hidden here, since this dialog only
        // offers exit.
        contentView.findViewById(R.id.errorSendErrors).setVisibility(View.GONE);
        // Exit is the only button; there is no retry.
        builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                hostActivity.finish();
                System.exit(0);
            }
        });
        // Outside touches do not dismiss, and the key listener swallows every key, so the dialog
        // closes only by exiting.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
            hostActivity.finish();
            System.exit(0);
        }
        return true;
    }
}
