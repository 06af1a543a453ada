/*
 * Builds the top options menu as a list of label strings: video, audio, optional effects and
 * active camera entries, custom entries, then about. Clicks are dispatched by comparing the
 * clicked text back to those labels. Custom entries come from the "OptionsUIList" misc object,
 * each pairing a string resource id with an OptionItem class that is instantiated on click.
 * StackDialog items open as child dialogs; other items close this dialog and run with the host
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionsDialog2 extends StackDialog {

    public OptionsDialog2() {
    }

    public static OptionsDialog2 create(Activity act, ThreadLogger ctrl) {
        OptionsDialog2 dialog = new OptionsDialog2();
        dialog.setController(ctrl);
        dialog.showDialog(null, "DialogOptions", Resources2.Strings.options, act);
        return dialog;
    }

    /**
     * Each entry is {Integer string resource id, Class implementing OptionItem}; the field stays
     * null when no such list is stored.
     */
    private ArrayList<Object[]> optionsUiList = null;

    /**
     * Read only while onCreateDialog builds the list, so enableEffectsOption must come before then
     * for the effects and active camera entries to appear.
     */
    private boolean effectsOptionEnabled = false;

    public void enableEffectsOption() {
        effectsOptionEnabled = true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.createDialog(Resources2.Layouts.dialog_options_list);

        try {
            ArrayList<String> opts = new ArrayList<String>();

            // Labels are resolved once and kept final, so the click handler matches against the
            // same strings.
            final String video = getResources().getString(Resources2.Strings.video);
            opts.add(video);

            final String audio = getResources().getString(Resources2.Strings.audio);
            opts.add(audio);

            final String effects = getResources().getString(Resources2.Strings.effects);
            if(effectsOptionEnabled) {
                opts.add(effects);
            }

            final String activeCamera = getResources().getString(Resources2.Strings.active_camera);
            // The active camera entry also needs at least two cameras stored. Its label is
            // resolved anyway, so the click comparison still has it.
            if(effectsOptionEnabled && CoreApplication.getPrefs().getInt(CameraKey.CAMERA_NUMBER_OF_CAMERAS) >= 2) {
                opts.add(activeCamera);
            }

            optionsUiList = (ArrayList<Object[]>)CoreApplication.getMiscObject("OptionsUIList");
            if(optionsUiList != null) {
                for (Object[] item : optionsUiList) {
                    opts.add(getResources().getString(((Integer) item[0]).intValue()));
                }
            }

            final String about = getResources().getString(Resources2.Strings.about);
            opts.add(about);

            final String[] choices = opts.toArray(new String[opts.size()]);

            ListView optionsList = (ListView)contentView.findViewById(Resources2.Ids.dialogOptionsListView);
            // The item layout and text view id here must match the ones the click handler reads
            // the label from.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialog.getContext(), Resources2.Layouts.dialog_options_list_text, Resources2.Ids.dialogOptionsItemTextView, choices);
            optionsList.setAdapter(adapter);
            optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {

                    try {
                        final String item = ((TextView) view.findViewById(Resources2.Ids.dialogOptionsItemTextView)).getText().toString();

                        // Matching is by text, not position, so a custom label equal to a built-in
                        // one opens the built-in dialog.
                        if(item.equals(video)) {
                            new VideoOptionsDialog().showDialog(currentDialog, "OptionsVideo", Resources2.Strings.video);
                        } else if(item.equals(activeCamera)) {
                            new CameraDialog().showDialog(currentDialog, "OptionsVideoActiveCamera", Resources2.Strings.active_camera);
                        } else if(item.equals(effects)) {
                            EffectsDialog.showEffectsDialog(currentDialog.getActivity(), currentDialog.getController(), currentDialog);
                        } else if(item.equals(about)) {
                            new AboutDialog().showDialog(currentDialog, "OptionsAbout", Resources2.Strings.about);
                        } else if(item.equals(audio)) {
                            new AudioOptionsDialog().showDialog(currentDialog, "OptionsAudio", Resources2.Strings.audio);
                        } else {
                            if (optionsUiList != null) {

                                // find the custom option whose label matches the clicked text
                                int ind = 0;
                                // Linear search for the first custom entry with the clicked label;
                                // no match leaves ind at size and nothing happens.
                                for(; ind < optionsUiList.size(); ind++) {
                                    if(item.equals(getResources().getString(((Integer)optionsUiList.get(ind)[0]).intValue()))) {
                                        break;
                                    }
                                }

                                if(ind < optionsUiList.size()) {
                                    Class<OptionItem> caller = (Class<OptionItem>)optionsUiList.get(ind)[1];

                                    // newInstance needs an accessible no-argument constructor; any
                                    // failure is caught and logged below.
                                    OptionItem item2 = caller.newInstance();

                                    if (item2 instanceof StackDialog) {
                                        ((StackDialog) item2).showDialog(currentDialog, item2.getName(), item2.getTitleId());
                                    } else {
                                        // Non-dialog items close this menu before they run, and
                                        // they get the host activity.
                                        dialog.dismiss();
                                        item2.run(hostActivity);
                                    }
                                }
                            }
                        }
                    } catch(Exception e) {
                        ErrorLogger.logError(dialogName, "onItemClick", e);
                    }
                }
            });

        } catch(Exception e) {
            ErrorLogger.logError(dialogName, "onCreateDialog", e);
        }

        return dialog;
    }

}
