/*
 * Builds the top-level video settings menu and opens the matching sub-dialog when a row is tapped.
 * Rows are resource strings added in a fixed order, and the aspect ratio, encoder and capture
 * method rows appear only under their conditions, so a row's position depends on which optional
 * rows are present. The click handler therefore reads the tapped row's text and compares it with
 * the labels kept as final locals. It then shows the chosen dialog over currentDialog with that
 * dialog's own tag and title.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class VideoOptionsDialog
extends StackDialog
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        this.createDialog(R.layout.dialog_options_list);
        try
        {
            ArrayList<String> params = new ArrayList<String>();

            // Labels are final so that the click listener can capture them and compare against
            // them later.
            final String orientation = this.getResources().getString(R.string.orientation);
            params.add(orientation);

            final String resolution = this.getResources().getString(R.string.resolution);
            params.add(resolution);

            final String fps = this.getResources().getString(R.string.fps);
            params.add(fps);

            // The aspect label is fetched even when its row is left out, so the click comparison
            // below can still refer to it.
            final String aspect = this.getResources().getString(R.string.aspect_ratio);

            // The aspect ratio row is offered only while VideoSettings.presetResolutions is null.
            if (VideoSettings.presetResolutions == null)
                params.add(aspect);

            final String quality = this.getResources().getString(R.string.quality);
            params.add(quality);

            final String encoder = this.getResources().getString(R.string.encoder);

            // only show encoder selection when a real choice exists
            EncoderList encodersList = new EncoderList().load();

            if (encodersList.size() > 1)
                params.add(encoder);

            final String method = this.getResources().getString(R.string.capture_method);

            // The method row needs more than one capture type; with fewer, CaptureMethodDialog
            // cannot be reached from this menu.
            if (VideoTools.captureTypes.length > 1)
                params.add(method);

            final String stamp = this.getResources().getString(R.string.overlay_info);
            params.add(stamp);

            final String bitrate = this.getResources().getString(R.string.bitrate);
            params.add(bitrate);

            final String keyframe = this.getResources().getString(R.string.keyframe);
            params.add(keyframe);

            final String[] options = params.toArray(new String[params.size()]);
            ListView optionsList = (ListView) this.contentView.findViewById(R.id.dialogOptionsListView);
            // Plain text rows: the adapter puts each label into the item's TextView, which is what
            // the click handler reads back.
            optionsList.setAdapter(
                new ArrayAdapter<String>(this.dialog.getContext(),
                    R.layout.dialog_options_list_text, R.id.dialogOptionsItemTextView, options)
            );

            optionsList.setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {


                        try
                        {
                            // The handler matches on the row's displayed text, not its position,
                            // because the optional rows shift positions.
                            String text = ((TextView) view.findViewById(R.id.dialogOptionsItemTextView))
                                    .getText().toString();

                            // handle clicks on various options

                            if (text.equals(orientation))
                            {
                                // Orientation is tested in its own if, ahead of the else-if chain
                                // that covers the other labels.
                                OrientationDialog sr = new OrientationDialog();
                                sr.showDialog(currentDialog,
                                        "OptionsVideoOrientation", R.string.orientation);
                            }

                            if (text.equals(resolution))
                            {
                                ResolutionDialog sr = new ResolutionDialog();
                                sr.showDialog(currentDialog,
                                        "OptionsVideoResolution", R.string.resolution);
                            }
                            else if (text.equals(fps))
                            {
                                FpsDialog sr = new FpsDialog();
                                sr.showDialog(currentDialog,
                                        "OptionsVideoFPS", R.string.fps);
                            }
                            else if (text.equals(quality))
                            {
                                VideoQualityDialog sr = new VideoQualityDialog();
                                sr.showDialog(currentDialog,
                                        "OptionsVideoQuality", R.string.quality);
                            }
                            else if (text.equals(encoder))
                            {
                                EncoderDialog sr = new EncoderDialog();
                                sr.showDialog(currentDialog,
                                        "OptionsVideoEncoder", R.string.encoder);
                            }
                            else if (text.equals(stamp))
                            {
                                OverlayOptionsDialog sr = new OverlayOptionsDialog();
                                sr.showDialog(currentDialog,
                                        "OptionsVideoStamps", R.string.overlay_info);
                            }
                            else if (text.equals(method))
                            {
                                CaptureMethodDialog sr = new CaptureMethodDialog();
                                sr.showDialog(currentDialog,
                                        "OptionsVideoCapture", R.string.capture_method);
                            }
                            else if (text.equals(bitrate))
                            {
                                BitrateDialog sr = new BitrateDialog();
                                sr.showDialog(currentDialog,
                                        "OptionsVideoBitrate", R.string.bitrate);
                            }
                            else if (text.equals(keyframe))
                            {
                                KeyframeIntervalDialog sr = new KeyframeIntervalDialog();
                                sr.showDialog(currentDialog,
                                        "OptionsVideoKeyframe", R.string.keyframe);
                            }
                            else if (text.equals(aspect))
                            {
                                // The aspect ratio branch can match only when that row was added,
                                // which happens when presetResolutions is null.
                                AspectRatioDialog sr = new AspectRatioDialog();
                                sr.showDialog(currentDialog,
                                        "OptionsVideoAspectRatio", R.string.aspect_ratio);
                            }
                        }
                        catch (Exception error)
                        {
                            // The row position is added to the logged method name to show which
                            // row failed.
                            ErrorLogger.logError(dialogName, "onItemClick " + position, error);
                        }
                    }
                }
            );
        }
        catch (Exception error)
        {
            ErrorLogger.logError(dialogName, "onCreateDialog", error);
        }

        // this.dialog is returned even if building the menu failed, so the caller always gets the
        // dialog from createDialog.
        return this.dialog;
    }
}
