/*
 * Shows the resolutions the device's cameras report, or a preset subset of them, as a radio list,
 * and stores the picked one as the active resolution. onCreateDialog merges each camera's
 * supported list into one list sorted by pixel count, with a reduced aspect ratio for each entry.
 * It then takes the labels either from preset resolutions capped at the largest supported size or
 * from the merged list itself. A click stores a newly chosen resolution at once and logs a START
 * event.
 */
package unnamed;

import android.app.Dialog;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;

public class ResolutionDialog extends StackDialog
  {
  private String presetResolutions = null;

  /**
   * Euclid's algorithm by recursion; gcd(1920, 1080) passes through (1080, 840), (840, 240), (240,
   * 120) and (120, 0), and returns 120.
   */
  private static int gcd(int a, int b)
    {
    return b != 0 ? gcd(b, a % b) : a;
    }

  /**
   * Label for a camera from its stored facing value: back and front each get their own string, and
   * any other value gives the generic camera string followed by " N" and the index.
   */
  public static String getCameraName(int _cameraIndex) throws Exception
    {
    String ret;

    switch (CoreApplication.getPrefs().getIntIndexed(CameraKey.CAMERA__FACING, _cameraIndex))
      {
      case Camera.CameraInfo.CAMERA_FACING_BACK:
      {
      ret = CoreApplication.getInstance().getResources().getString(Resources2.Strings.back_camera);
      }
      break;
      case Camera.CameraInfo.CAMERA_FACING_FRONT:
      {
      ret = CoreApplication.getInstance().getResources().getString(Resources2.Strings.front_camera);
      }
      break;
      default:
      {
      ret = CoreApplication.getInstance().getResources().getString(Resources2.Strings.camera) + " N" + _cameraIndex;
      }
      }

    return ret;
    }

  /**
   * Formats a width and height as a reduced ratio with the larger side first, so 1920x1080 and
   * 1080x1920 both give "(16:9)".
   */
  private String reduceRatio(int _x, int _y)
    {
    String ret = "";

    try
      {
      // Equal sides, including 0x0, give "(1:1)" without reaching gcd.
      if (_x == _y)
        {
        ret = "(1:1)";
        }
      else
        {
        int y;

        // Swaps so that y holds the larger side and _x the smaller.
        if (_x >= _y)
          {
          y = _x;
          _x = _y;
          }
        else
          {
          y = _y;
          }

        // If the smaller side is 0, g equals the larger side and the text is "(1:0)".
        int g = gcd(y, _x);

        ret = "(" + y / g + ":" + _x / g + ")";
        }
      }
    catch (Exception error)
      {
      ErrorLogger.logError(dialogName, "reduceRatio", error);
      }

    return ret;
    }

  @Override
  public Dialog onCreateDialog(@SuppressWarnings("UnusedParameters") Bundle savedInstanceState)
    {

    createDialog(Resources2.Layouts.dialog_options_list);

    try
      {
      final ListView listView = (ListView) contentView.findViewById(Resources2.Ids.dialogOptionsListView);

      final int numberOfCameras = CoreApplication.getPrefs().getInt(CameraKey.CAMERA_NUMBER_OF_CAMERAS);
      final String activeResolution = CoreApplication.getPrefs().getStringValue(VideoPrefKey.VIDEO_ACTIVE_RESOLUTION, VideoSettings.defaultResolution);

      // each entry: [0] pixel count, [1] resolution, [2] aspect ratio, [3 + camera] set when that camera supports it
      ArrayList<String[]> resolutions = new ArrayList<>();

      if (numberOfCameras > 0)
        {
        for (int i = 0; i < numberOfCameras; i++)
          {
          // Each camera's list is a comma-separated string; defaultResolution is used when that
          // camera has none stored.
          String resList = CoreApplication.getPrefs().getIndexedString(CameraKey.CAMERA__SUPPORT_RESOLUTIONS, i, VideoSettings.defaultResolution);

          for (final String curItem : resList.split(","))
            {
            // Items for which parseResolution returns null are skipped.
            final int[] tmpResolution = CameraTools.parseResolution(curItem);

            if (tmpResolution != null)
              {
              final int pixelCount = tmpResolution[0] * tmpResolution[1];
              int index = 0;

              // This insertion keeps the list ascending by pixel count: index stops at the first
              // entry that is at least as large.
              while ((index < resolutions.size()) && (pixelCount > Integer.parseInt(resolutions.get(index)[0])))
                {
                index++;
                }

              // A new pixel count gets a fresh row, while one already present only marks this
              // camera's column. Sizes with equal pixel counts, such as 1280x720 and 720x1280,
              // share one row, which keeps the first string seen.
              if ((index == resolutions.size()) || (pixelCount != Integer.parseInt(resolutions.get(index)[0])))
                {
                String[] info = new String[numberOfCameras + 3];

                info[0] = pixelCount + "";
                info[1] = curItem;
                info[2] = reduceRatio(tmpResolution[0], tmpResolution[1]);
                info[i + 3] = "";

                resolutions.add(index, info);
                }
              else if (pixelCount == Integer.parseInt(resolutions.get(index)[0]))
                {
                resolutions.get(index)[i + 3] = "";
                }
              }
            }
          }
        }

      // -1 leaves every row unchecked when the active resolution is not among the labels.
      int checkedPosition = -1;
      String[] items = null;

      // VideoSettings.presetResolutions wins. Otherwise the stored aspect ratio is used minus one,
      // so 0 ("all") means no presets and 1 selects resolutionTable row 0.
      presetResolutions = VideoSettings.presetResolutions;

      if (presetResolutions == null)
        {
        int aspectRatioRow = CoreApplication.getPrefs().getIntValue(VideoPrefKey.VIDEO_ASPECT_RATIO, 0) - 1;

        if (aspectRatioRow > -1)
          {
          presetResolutions = VideoSettings.resolutionTable[aspectRatioRow][2];
          }
        }

      if (presetResolutions != null)
        {
        String[] resolutionList = presetResolutions.split(",");

        // With no supported resolutions, this branch leaves items null.
        if (resolutions.size() > 0)
          {
          String activeResolutionName = CoreApplication.getPrefs().getStringValue(VideoPrefKey.VIDEO_ACTIVE_RESOLUTION, VideoSettings.defaultSize);

          // presets are offered only up to the largest resolution the cameras support
          int[] lastValid = CameraTools.parseResolution(resolutions.get(resolutions.size() - 1)[1]);
          int index = 0;

          // Presets are walked in order, and the walk stops at the first one wider or taller than
          // the largest supported entry, so any later presets are dropped too. With a largest
          // entry of 1920x1080, "640x480,1280x720,3840x2160" keeps the first two.
          while (index < resolutionList.length)
            {
            int[] tmp = CameraTools.parseResolution(resolutionList[index]);

            if ((tmp[0] > lastValid[0]) || (tmp[1] > lastValid[1]))
              {
              break;
              }

            // In preset mode, the checked row is matched against the stored resolution read with
            // defaultSize as the fallback.
            if (activeResolutionName.equals(resolutionList[index]))
              {
              checkedPosition = index;
              }

            index++;
            }

          // The array is rebuilt to hold only the first index presets.
          resolutionList = new String[index];

          for (int resIndex = 0; resIndex < index; resIndex++)
            {
            resolutionList[resIndex] = presetResolutions.split(",")[resIndex];
            }

          items = resolutionList;
          }
        }
      else
        {
        items = new String[resolutions.size()];

        for (int index = 0; index < resolutions.size(); index++)
          {
          String[] resolutionDetail = resolutions.get(index);

          if (resolutionDetail[1].equals(activeResolution))
            {
            checkedPosition = index;
            }

          // Labels combine resolution and ratio, such as "1920x1080 (16:9)", while the stored
          // value stays the bare resolution in detail[1].
          items[index] = resolutionDetail[1] + " " + resolutionDetail[2];
          }
        }

      final String[] labels = items;

      final int initialChecked = checkedPosition;

      listView.setAdapter(new ArrayAdapter<String>(dialog.getContext(), Resources2.Layouts.dialog_options_list_choice, Resources2.Ids.dialogOptionsItemRadio, items)
        {
        // Held in the adapter so that rows bound later, or rebound after scrolling, show the
        // latest choice.
        private int selectedRow = initialChecked;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
          {
          View view = super.getView(position, convertView, parent);

          try
            {
            final FrameLayout frameLayout = (FrameLayout) view;
            final RadioButton radioButton = (RadioButton) frameLayout.getChildAt(0);
            radioButton.setChecked(selectedRow == position);

            view.setTag(radioButton);

            radioButton.setTag(position);
            radioButton.setOnClickListener(new View.OnClickListener()
            {
            @Override
            public void onClick(View sender)
              {
              try
                {
                selectedRow = (int) sender.getTag();

                String name = null;

                // name stays null when the click picks the resolution that is already active,
                // which skips the write and the START event.
                if (presetResolutions != null)
                  {
                  // In preset mode the label itself is the resolution string; otherwise the merged
                  // entry supplies it, because its label also carries the ratio.
                  name = labels[selectedRow];

                  if (CoreApplication.getPrefs().getStringValue(VideoPrefKey.VIDEO_ACTIVE_RESOLUTION, VideoSettings.defaultSize).equals(name))
                    {
                    name = null;
                    }
                  }
                else
                  {
                  String[] detail = resolutions.get(selectedRow);

                  if (!CoreApplication.getPrefs().getStringValue(VideoPrefKey.VIDEO_ACTIVE_RESOLUTION, VideoSettings.defaultResolution).equals(detail[1]))
                    {
                    name = detail[1];
                    }
                  }

                if (name != null)
                  {
                  CoreApplication.getPrefs().putString(VideoPrefKey.VIDEO_ACTIVE_RESOLUTION, name);
                  currentDialog.getController().logEvent(dialogName, CaptureService.CaptureCommand.START);
                  }

                // Only attached rows are unchecked here; the others pick up selectedRow in
                // getView.
                for (int idx = 0; idx < listView.getChildCount(); idx++)
                  {
                  FrameLayout tmp = (FrameLayout) listView.getChildAt(idx);

                  if (tmp != null)
                    {
                    RadioButton tmpButton = (RadioButton) tmp.getChildAt(0);

                    if (selectedRow != (int) tmpButton.getTag())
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
  }
