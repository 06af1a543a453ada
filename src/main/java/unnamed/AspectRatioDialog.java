/*
 * Offers a radio choice of aspect ratio: an "all" entry first, then the labels of the first two
 * resolutionTable rows. When the dialog is dismissed with a changed choice, it turns that choice
 * into the active resolution setting. The choice is bound to VIDEO_ASPECT_RATIO through
 * addRadioGroupWithFlag, and onDismiss compares the pair that call returns.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Arrays;
import java.util.LinkedList;

public class AspectRatioDialog extends OptionsDialog
  {
  private int[] aspectRatioIndices;

  @Override
  public Dialog onCreateDialog(@SuppressWarnings("UnusedParameters") Bundle savedInstanceState)
    {
    initDefault();

    try
      {
      LinkedList<String> entries = new LinkedList<>(Arrays.asList(new String[]{CoreApplication.getResourceString(Resources2.Strings.all), VideoSettings.resolutionTable[0][0], VideoSettings.resolutionTable[1][0]}));

      aspectRatioIndices = addRadioGroupWithFlag(VideoPrefKey.VIDEO_ASPECT_RATIO, entries, true);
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
      // Nothing is written unless the two indices differ. Entry 0 ("all") keeps defaultResolution,
      // and entry k above 0 reads row k-1, so entry 2 takes resolutionTable[1][1].
      if (aspectRatioIndices[0] != aspectRatioIndices[1])
        {
        String activeResolution = VideoSettings.defaultResolution;

        if (aspectRatioIndices[0] > 0)
          {
          activeResolution = VideoSettings.resolutionTable[aspectRatioIndices[0] - 1][1];
          }

        settings.putString(VideoPrefKey.VIDEO_ACTIVE_RESOLUTION, activeResolution);

        getController().logEvent(dialogName, CaptureService.CaptureCommand.START);
        }
      }
    catch (Exception error)
      {
      ErrorLogger.logError(dialogName, "onDismiss", error);
      }
    }
  }
