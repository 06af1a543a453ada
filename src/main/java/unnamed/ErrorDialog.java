/*
 * Shows a capture error with three ways out. Retry sends a START command through the controller.
 * Change options clears the capture-start flag and opens the options dialog, which sends START
 * when it closes. Sending the error report ends the app once the report dialog is dismissed. The
 * message must be set through setMessageArgs before creation, because onCreateDialog reads it.
 * With auto retry on, a timer counts down on the retry button and starts capture itself at zero,
 * and onDismiss cancels that timer.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

public class ErrorDialog extends StackDialog implements DialogInterface.OnKeyListener {
    private String errorMessage;
    /**
     * Set only in onShow and null until then, so countdown ticks before the dialog shows change
     * nothing.
     */
    private Button retryButton = null;
    /**
     * Wall-clock start of the countdown; the remaining seconds are 30 minus the whole seconds
     * elapsed since it.
     */
    private long startTime;
    /**
     * Created only when auto retry is on and null otherwise, which is why onDismiss checks it.
     */
    private Timer countdownTimer;

    public static void show(Activity activity, ThreadLogger controller, Object... arguments)
    {
        ErrorDialog dialog = new ErrorDialog();
        // Must come before showDialog, because onCreateDialog reads errorMessage.
        dialog.setMessageArgs(arguments);
        dialog.setController(controller);
        dialog.showDialog(null, "ErrorDlg", R.string.error, activity);
    }

    public void setMessageArgs(Object[] arguments)
    {
        errorMessage = DiagnosticReport.formatMessage(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        createDialog(R.layout.dialog_error);
        TextView textView = (TextView)contentView.findViewById(R.id.errorTextView);
        textView.setText(errorMessage);
        // Reports the error text as an analytics event each time the dialog is built.
        Analytics.sendEvent(AppEvent.ERROR_DLG, errorMessage);
        contentView.findViewById(R.id.errorSendErrors).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View argView)
            {
                try {
                    // When the report dialog closes, the host activity finishes and the process
                    // exits, so sending a report always ends the app.
                    SendMsgDialog.create(currentDialog.getActivity(), errorMessage).setDismissCallback(
                            new Callable() {
                                @Override
                                public Object call() {
                                    hostActivity.finish();
                                    System.exit(0);
                                    return null;
                                }
                            });
                } catch (Exception e) {
                    ErrorLogger.logError(dialogName, "errorSendErrors", e);
                }
            }
        });
        builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getController().logEvent(dialogName, CaptureService.CaptureCommand.START, new Object[0]);
            }
        });
        builder.setNegativeButton(R.string.change_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // Clears the capture-start flag, which the auto-retry path sets to true. Then
                    // it opens the options dialog with its effects entry enabled, and closing that
                    // dialog sends START.
                    CoreApplication.getPrefs().putBoolean(CaptureFlag.CAPTURE_START_FLAG, false);
                    OptionsDialog2 dialog = OptionsDialog2.create(hostActivity, getController());
                    dialog.setDismissCallback(
                            new Callable() {
                                @Override
                                public Object call() {
                                    getController().logEvent(dialogName, CaptureService.CaptureCommand.START, new Object[0]);
                                    return null;
                                }
                            });
                    dialog.enableEffectsOption();
                } catch (Exception e) {
                    ErrorLogger.logError(dialogName, "onClick", e);
                }
            }
        });
        dialog = builder.create();
        // Outside touches do not dismiss. Together with the key listener, this leaves the buttons,
        // the countdown or the exiting back key as the only ways out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                try {
                    // The button object is fetched here because the dialog's buttons exist only
                    // once it is shown.
                    retryButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                } catch (Exception e) {
                    ErrorLogger.logError(dialogName, "onShow", e);
                }
            }
        });
        // With auto retry enabled, a 30 s countdown on the retry button retries on its own. It
        // ticks every 1000 ms and updates the UI on the UI thread.
        if (VideoSettings.autoRetryEnabled) {
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        currentDialog.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (retryButton != null) {
                                        // Integer division keeps whole seconds. Example: 12,400 ms
                                        // after start gives 12, so the button reads the retry text
                                        // with (18); from 30,000 ms on, the result is 0 or less.
                                        int numSeconds = 30 - (int) ((System.currentTimeMillis() - startTime) / 1000);
                                        if (numSeconds > 0) {
                                            retryButton.setText(currentDialog.getResources().getString(R.string.try_again) + " (" + numSeconds + ")");
                                        } else {
                                            // At zero the dialog closes, the start flag is set and
                                            // START is sent, the same command as a manual retry.
                                            currentDialog.dismiss();
                                            CoreApplication.getPrefs().putBoolean(CaptureFlag.CAPTURE_START_FLAG, true);
                                            getController().logEvent(dialogName, CaptureService.CaptureCommand.START, new Object[0]);
                                        }
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.logError(dialogName, "run", e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        ErrorLogger.logError(dialogName, "run", e);
                    }
                }
            }, 0, 1000);
            startTime = System.currentTimeMillis();
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Stops the countdown so it cannot retry after the dialog is gone.
        if (countdownTimer != null) { countdownTimer.cancel(); }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts on the release of back, not the press. Returning true for every key consumes all
        // keys, so none reach the dialog's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
            hostActivity.finish();
            System.exit(0);
        }
        return true;
    }
}
