/*
 * Shows a three-row audio settings list: a microphone switch and a stereo switch that write
 * boolean audio preferences when toggled, and a sampling rate row that opens AudioRateDialog on
 * top of this dialog. The adapter builds each row on demand from its position alone. Both switches
 * take their initial state from CoreApplication preferences, and a change reports a START capture
 * command through the current dialog's controller. Errors are caught at each level: the switch
 * listeners drop them, and the other handlers log them under dialogName.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

public class AudioOptionsDialog
extends StackDialog
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Builds this.dialog and this.contentView from the shared list layout; the lookups below
        // need it to run first, and this.dialog is returned even if a later step throws.
        this.createDialog(R.layout.dialog_options_list);
        try
        {
            ListView optionsList = (ListView) this.contentView.findViewById(R.id.dialogOptionsListView);

            // The row count is fixed at 3, and position alone picks the row type: 0 is the
            // microphone switch, 1 the stereo switch, and any other position the sampling rate
            // text row.
            optionsList.setAdapter(
                new BaseAdapter()
                {
                    @Override
                    public int getCount() { return 3; }
                    // Item and id are just the position, since the rows carry no data object of
                    // their own.
                    @Override
                    public Object getItem(int position) { return position; }
                    @Override
                    public long getItemId(int position) { return position; }
                    @Override
                    public View getView(int position, View view, ViewGroup parent)
                    {
                        // the recycled view is never reused, every row is inflated anew
                        View item = null;

                        try
                        {
                            if (position == 0)
                            {
                                // microphone switch
                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                // Inflated with attachToRoot false so that the ListView adds the
                                // row itself.
                                item = inflater.inflate(R.layout.dialog_options_list_switch,
                                        parent, false);

                                Switch ui = (Switch) item.findViewById(R.id.dialogOptionsItemSwitch);

                                ui.setText(getResources().getString(R.string.enable_mic));

                                // The listener is attached before the setChecked call below, so
                                // loading the saved value fires onCheckedChanged once; the
                                // inequality check turns that call into a no-op, and only a real
                                // toggle writes AUDIO_ENABLED and reports START.
                                ui.setOnCheckedChangeListener(
                                    new CompoundButton.OnCheckedChangeListener()
                                    {
                                        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                                        {
                                            try
                                            {
                                                if (CoreApplication.getPrefs().getBoolean(AudioPrefKey.AUDIO_ENABLED) != isChecked)
                                                {
                                                    // Example: saved value true and the user switches it
                                                    // off, so isChecked is false and differs; false is
                                                    // stored and the controller receives START with the
                                                    // extra true argument.
                                                    CoreApplication.getPrefs().putBoolean(AudioPrefKey.AUDIO_ENABLED, isChecked);
                                                    currentDialog.getController().logEvent(dialogName, CaptureService.CaptureCommand.START, true);
                                                }
                                            }
                                            catch (Exception error)
                                            {
                                                // ignored
                                            }
                                        }
                                    });

                                ui.setChecked(CoreApplication.getPrefs().getBoolean(AudioPrefKey.AUDIO_ENABLED));
                            }
                            else if (position == 1)
                            {
                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                item = inflater.inflate(R.layout.dialog_options_list_switch,
                                        parent, false);

                                Switch ui = (Switch) item.findViewById(R.id.dialogOptionsItemSwitch);
                                ui.setText(getResources().getString(R.string.stereo));
                                // Here the saved value is applied before any listener exists, so
                                // the initial setChecked stores nothing. Every later toggle writes
                                // AUDIO_STEREO and reports START without comparing it to the saved
                                // value.
                                ui.setChecked(CoreApplication.getPrefs().getBoolean(AudioPrefKey.AUDIO_STEREO));

                                ui.setOnCheckedChangeListener(
                                    new CompoundButton.OnCheckedChangeListener()
                                    {
                                        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                                        {
                                            try
                                            {
                                                CoreApplication.getPrefs().putBoolean(AudioPrefKey.AUDIO_STEREO, isChecked);
                                                currentDialog.getController().logEvent(dialogName, CaptureService.CaptureCommand.START, true);
                                            }
                                            catch (Exception error)
                                            {
                                                // ignored
                                            }
                                        }
                                    });
                            }
                            else
                            {
                                // sampling rate entry
                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                // Plain text row with no listener of its own; it reacts only
                                // through the list's item click handler below.
                                item = inflater.inflate(R.layout.dialog_options_list_text,
                                        parent, false);

                                ((TextView) item.findViewById(R.id.dialogOptionsItemTextView))
                                    .setText(getResources().getString(R.string.sampling_rate));
                            }
                        }
                        catch (Exception error)
                        {
                            // Failures while building a row are logged with the method name, and
                            // item is returned as it stands.
                            ErrorLogger.logError(dialogName, "getView", error);
                        }

                        return item;
                    }
                }
            );

            // Clicks are handled by position, matching the fixed row order in getView. Rows 0 and
            // 1 do nothing here because their switches handle input themselves.
            optionsList.setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                    {
                        // only the sampling rate entry opens a sub dialog
                        if (position == 2)
                        {
                            try
                            {
                                // A new AudioRateDialog is shown over currentDialog with the tag
                                // OptionsAudioRate and the sampling rate string as its title.
                                AudioRateDialog sr = new AudioRateDialog();
                                sr.showDialog(currentDialog, "OptionsAudioRate", R.string.sampling_rate);
                            }
                            catch (Exception error)
                            {
                                ErrorLogger.logError(dialogName, "onItemClick", error);
                            }
                        }
                    }
                }
            );
        }
        catch (Exception error)
        {
            ErrorLogger.logError(dialogName, "onCreateDialog", error);
        }

        // this.dialog is returned even when filling the list failed, so the caller always gets the
        // dialog that createDialog built.
        return this.dialog;
    }
}
