/*
 * Edits the keyframe interval, in seconds, through a numeric text field. onCreateDialog reads
 * VIDEO_KEYFRAME_INTERVAL into keyframeInterval and shows it. onDismiss parses the field and, only
 * if it differs from that value, stores it and logs a START event.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

public class KeyframeIntervalDialog extends OptionsDialog
  {
  private int keyframeInterval;
  private TextView keyframeInput;

  @Override
  public Dialog onCreateDialog(@SuppressWarnings("UnusedParameters") Bundle savedInstanceState)
    {
    super.initDefault();

    try
      {
      // The fallback when unset is VideoSettings.defaultKeyframeInterval, the same value the Reset
      // button writes.
      this.keyframeInterval = settings.getIntValue(VideoPrefKey.VIDEO_KEYFRAME_INTERVAL, VideoSettings.defaultKeyframeInterval);

      keyframeInput = addEditText(CoreApplication.getResourceString(Resources2.Strings.keyframe_interval), keyframeInterval + "", CoreApplication.getResourceString(Resources2.Strings.sec));
      keyframeInput.setInputType(InputType.TYPE_CLASS_NUMBER);

      resetFirstItem();

      // Reset changes only the field; the value reaches the settings when the dialog is dismissed.
      addButton(Resources2.Strings.reset, new View.OnClickListener()
      {
      @Override
      public void onClick(View v)
        {
        keyframeInput.setText(VideoSettings.defaultKeyframeInterval + "");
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
      // Empty or non-numeric input makes parseInt throw; the exception is logged and the setting
      // stays as it was.
      int newKeyframeInterval = Integer.parseInt(keyframeInput.getText().toString());

      // Comparing with the value read at creation skips the write and the START event when the
      // user left the field unchanged.
      if (keyframeInterval != newKeyframeInterval)
        {
        settings.putInt(VideoPrefKey.VIDEO_KEYFRAME_INTERVAL, newKeyframeInterval);
        getController().logEvent(dialogName, CaptureService.CaptureCommand.START);
        }
      }
    catch (Exception error)
      {
      ErrorLogger.logError(dialogName, "onDismiss", error);
      }
    }
  }
