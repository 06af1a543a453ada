/*
 * Lets the user override the encoder bitrate for the current encoder configuration. onCreateDialog
 * loads a JSON map of overrides from VIDEO_BITRATE_HASH and looks up the key that VideoEncoder2
 * derives from the configuration. It shows the override, or the default when there is none, in a
 * numeric field labelled with quality, resolution and fps. onDismiss parses the field, writes the
 * map back only when the value changed, and then logs a START event.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public class BitrateDialog extends OptionsDialog
  {
  private TextView bitrateInput;
  private JSONObject bitrateOverrides;
  private String bitrateKey;
  private int currentBitrate;
  private int defaultBitrate = 0;

  @Override
  public Dialog onCreateDialog(@SuppressWarnings("UnusedParameters") Bundle savedInstanceState)
    {
    super.initDefault();

    try
      {
      final EncoderConfig currentConfig = new EncoderConfig();

      final int[] qualityStrings = new int[]{Resources2.Strings.low, Resources2.Strings.medium, Resources2.Strings.hi};

      bitrateOverrides = settings.getJson(VideoPrefKey.VIDEO_BITRATE_HASH);

      // The encoder default is divided by 1024 so that the field and the map use the same unit as
      // the kbit/s label; for example, 2097152 becomes 2048.
      defaultBitrate = VideoEncoder2.getDefaultBitrate(currentConfig) / 1024;

      bitrateKey = VideoEncoder2.getBitrateKey(currentConfig);

      if (bitrateOverrides.has(bitrateKey))
        {
        currentBitrate = bitrateOverrides.getInt(bitrateKey);
        }
      else
        {
        currentBitrate = defaultBitrate;
        }

      StringBuilder descriptionBuilder = new StringBuilder();
      // getQuality() indexes qualityStrings, so it must lie in 0..2.
      descriptionBuilder.append(CoreApplication.getResourceString(Resources2.Strings.quality)).append(" - ").append(CoreApplication.getResourceString(qualityStrings[currentConfig.getQuality()]));
      descriptionBuilder.append(", ").append(CoreApplication.getResourceString(Resources2.Strings.resolution)).append(" - ").append(currentConfig.getWidth()).append("x").append(currentConfig.getHeight());
      descriptionBuilder.append(", ").append(CoreApplication.getResourceString(Resources2.Strings.fps)).append(" - ").append(currentConfig.getFps()).append(" ");

      bitrateInput = addEditText(CoreApplication.getResourceString(Resources2.Strings.bitrate_for) + " " + descriptionBuilder.toString().toLowerCase(), currentBitrate + "", CoreApplication.getResourceString(Resources2.Strings.kbit_s));
      bitrateInput.setInputType(InputType.TYPE_CLASS_NUMBER);

      resetFirstItem();

      // Reset only fills the field with the default; nothing is stored until the dialog is
      // dismissed.
      addButton(Resources2.Strings.reset, new View.OnClickListener()
      {
      @Override
      public void onClick(View v)
        {
        bitrateInput.setText(defaultBitrate + "");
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
      // A blank or non-numeric field makes parseInt throw, which is logged and leaves the stored
      // map untouched.
      int newBitrate = Integer.parseInt(bitrateInput.getText().toString());

      if (currentBitrate != newBitrate)
        {
        // Entering the default removes the key instead of storing it, so the map keeps only values
        // that differ from the default.
        if (newBitrate == defaultBitrate)
          {
          bitrateOverrides.remove(bitrateKey);
          }
        else
          {
          bitrateOverrides.put(bitrateKey, newBitrate);
          }

        settings.putJson(VideoPrefKey.VIDEO_BITRATE_HASH, bitrateOverrides);

        getController().logEvent(dialogName, CaptureService.CaptureCommand.START);
        }
      }
    catch (Exception error)
      {
      ErrorLogger.logError(dialogName, "onDismiss", error);
      }
    }
  }
