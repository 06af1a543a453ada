/*
 * Base for option menus built as one scrolling vertical list. initialize loads the preference
 * store and inflates the container. The add methods then append buttons, seek bars, switches, edit
 * fields, radio groups and child-dialog entries; a divider precedes every item except the first.
 * Controls write their value to the store and call applyChanges, which sends the pending command
 * and parameter through the controller unless saving is disabled. Child entries pass the pending
 * command down and, under a pending parent, hide this dialog. Every add method needs initialize to
 * have run first, because it uses settings and optionsLayout.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;

public class OptionsDialog extends StackDialog {
    protected LinearLayout optionsLayout;
    protected PrefStore settings;
    /**
     * True until the first item is added, so addDividerIfNeeded puts dividers only between items.
     */
    private boolean firstItem = true;
    /**
     * While set, applyChanges sends nothing, but the controls still write to the store.
     */
    private boolean saveDisabled = false;
    /**
     * Command sent by applyChanges, together with pendingParam. When it is null, changes only go
     * to the store.
     */
    private CaptureService.CaptureCommand pendingAction = null;
    private Object pendingParam = null;

    /**
     * resId -1 means no text, which hides the view.
     */
    private void setTextResource(View item, int id, int resId)
    {
        setTextOrHide(item, id, resId != -1 ? getResources().getString(resId) : null);
    }

    /**
     * Null text hides the view with GONE, so it takes no space in the list.
     */
    private void setTextOrHide(View item, int id, String text)
    {
        try {
            TextView textView = (TextView) item.findViewById(id);
            if (text == null) { textView.setVisibility(View.GONE); } else { textView.setText(text); }
        } catch (Exception e) {
            ErrorLogger.logError(dialogName, "setText", e);
        }
    }

    public Button addButton(int resId, final View.OnClickListener listener)
    {
        addDividerIfNeeded();
        Button result = null;
        try {
            View item = getActivity().getLayoutInflater().inflate(R.layout.dialog_options_list_button, null);
            final Button btn = result = (Button) item.findViewById(R.id.dialogOptionsItemButton);
            btn.setText(resId);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View argView) {
                    // The pressed color shows for 100 ms. Then the old background comes back and
                    // only then does the caller's listener run, so the flash is seen before any
                    // action it starts.
                    final Drawable background = btn.getBackground();
                    btn.setBackgroundColor(0xFFCCCCCC);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                btn.setBackground(background);
                                listener.onClick(argView);
                            } catch (Exception e) {
                                ErrorLogger.logError(dialogName, "run", e);
                            }
                        }
                    }, 100);
                }
            });
            optionsLayout.addView(item);
        } catch (Exception e) {
            ErrorLogger.logError(dialogName, "addButton", e);
        }
        return result;
    }

    /**
     * Maps a seek bar value to the label shown for it.
     */
    public interface LabelProvider
    {
        public String getLabel(int value);
    }

    public SeekBar addSeekBar(int textResource, final Object key)
    {
        // Defaults to 50 on a 0 to 100 scale, with no labels.
        return addSeekBarWithLabels(textResource, key, null, 50, 100);
    }

    /**
     * key is the settings key and defaultValue is used when nothing is stored. With a provider,
     * labels show for 0, the current value and maxValue.
     */
    public SeekBar addSeekBarWithLabels(int textResource, final Object key,
                                        final LabelProvider provider, int defaultValue, int maxValue)
    {
        addDividerIfNeeded();
        SeekBar result = null;
        try {
            View item = getActivity().getLayoutInflater().inflate(R.layout.dialog_options_list_seekbar, null);
            setTextResource(item, R.id.dialogOptionsSeekbarTextView, textResource);
            final SeekBar seekBar = result = (SeekBar) item.findViewById(R.id.dialogOptionsSeekbar);
            // The stored value sets both the start position and the lastPos baseline used to
            // detect a real change.
            int currValue = settings.getIntValue(key, defaultValue);
            seekBar.setMax(maxValue);
            // One-element arrays let the anonymous listener update these values.
            final int[] lastPos = { currValue };
            seekBar.setProgress(currValue);

            final TextView[] textView = { null };
            if (provider != null) {
                item.findViewById(R.id.dialogOptionsSeekbarDesc).setVisibility(View.VISIBLE);
                ((TextView)item.findViewById(R.id.dialogOptionsSeekbarTextViewStart)).setText(provider.getLabel(0));
                textView[0] = (TextView)item.findViewById(R.id.dialogOptionsSeekbarTextViewCenter);
                textView[0].setText(provider.getLabel(currValue));
                ((TextView) item.findViewById(R.id.dialogOptionsSeekbarTextViewEnd)).setText(provider.getLabel(maxValue));
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int pos = seekBar.getProgress();
                    if (pos != lastPos[0]) {
                        lastPos[0] = pos;
                        settings.putInt(key, pos);
                        applyChanges();
                        // Only the center label follows the value; the start and end labels stay
                        // at 0 and maxValue.
                        if (provider != null && textView[0] != null) { textView[0].setText(provider.getLabel(seekBar.getProgress())); }
                    }
                }
            });
            optionsLayout.addView(item);
        } catch (Exception e) {
            ErrorLogger.logError(dialogName, "addSeekBar", e);
        }
        return result;
    }

    public Switch addSwitch(int textId, final Object key)
    {
        return addSwitchWithListener(textId, key, null);
    }

    public Switch addSwitchWithListener(int textId, final Object key,
                                    final CompoundButton.OnCheckedChangeListener listener)
    {
        addDividerIfNeeded();
        Switch result = null;
        try {
            // A Boolean passed as key is the initial state itself, not a preference key. Such
            // switches never write to the store; they only run the listener and applyChanges.
            boolean checked = key instanceof Boolean ? (boolean) key : settings.getBooleanValue(key, false);
            View item = getActivity().getLayoutInflater().inflate(R.layout.dialog_options_list_switch, null);
            result = (Switch) item.findViewById(R.id.dialogOptionsItemSwitch);
            result.setText(getResources().getString(textId));
            result.setChecked(checked);
            result.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        // The store is written before the listener and applyChanges run, so both
                        // see the new value.
                        if (!(key instanceof Boolean)) { settings.putBoolean(key, isChecked); }
                        if (listener != null) { listener.onCheckedChanged(compoundButton, isChecked); }
                        applyChanges();
                    } catch (Exception e) {
                        ErrorLogger.logError(dialogName, "onCheckedChanged", e);
                    }
                }
            });
            optionsLayout.addView(item);
        } catch (Exception e) {
            ErrorLogger.logError(dialogName, "create", e);
        }
        return result;
    }

    /**
     * Returns the edit field, typed as TextView. Nothing here stores its text, so the caller reads
     * it.
     */
    public TextView addEditText(String caption, String text, String hint)
    {
        addDividerIfNeeded();
        EditText result = null;
        try {
            View item = getActivity().getLayoutInflater().inflate(R.layout.dialog_options_list_edit_ex, null);
            ((TextView)item.findViewById(R.id.dialogOptionsItemExEditText)).setText(caption);
            result = (EditText)item.findViewById(R.id.dialogOptionsItemExEditEdit);
            result.setText(text);
            ((TextView)item.findViewById(R.id.dialogOptionsItemExEditTextEx)).setText(hint);
            optionsLayout.addView(item);
        } catch (Exception e) {
            ErrorLogger.logError(dialogName, "addEdit", e);
        }
        return result;
    }

    public void addChildDialog(Class dialogClass, String name, int titleId)
    {
        // titleId -1 gives a null title, which hides the entry's text.
        addChildDialogFull(dialogClass, name, titleId != -1 ? getResources().getString(titleId) : null, null);
    }

    public void addChildDialogWithArgs(
            Class dialogClass, String name, int titleId, Bundle arguments)
    {
        addChildDialogFull(dialogClass, name, titleId != -1 ? getResources().getString(titleId) : null, arguments);
    }

    public void addChildDialogByTitle(Class dialogClass, String name, String title)
    {
        addChildDialogFull(dialogClass, name, title, null);
    }

    public void addChildDialogFull(final Class
            dialogClass, final String name, final String title, final Bundle arguments)
    {
        addDividerIfNeeded();
        try {
            View item = getActivity().getLayoutInflater().inflate(R.layout.dialog_options_list_text, null);
            setTextOrHide(item, R.id.dialogOptionsItemTextView, title);
            final FrameLayout itemLayout = (FrameLayout)item.findViewById(R.id.debugOptionsItem);
            itemLayout.setClickable(true);
            // Guards against repeated taps: it is set on a click and cleared 1000 ms later, so
            // further taps within that second are ignored.
            final boolean[] busy = new boolean[1];
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View argView) {
                    try {
                        if (!busy[0]) {
                            final Drawable background = itemLayout.getBackground();
                            itemLayout.setBackgroundColor(0xFFCCCCCC);
                            busy[0] = true;
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        itemLayout.setBackground(background);
                                        // A new child instance is created on each accepted tap,
                                        // after the 100 ms flash; this needs a no-argument
                                        // constructor on the class.
                                        StackDialog dialog = (StackDialog)dialogClass.newInstance();
                                        if (arguments != null) { dialog.setArguments(arguments); }
                                        dialog.showDialog(currentDialog, name, title);
                                        // Under a pending parent, this dialog hides and the child
                                        // becomes the pending parent, so only the newest level of
                                        // the chain stays visible.
                                        if (OptionsDialog.this.pendingParent) {
                                            OptionsDialog.this.dialog.hide();
                                            dialog.markPendingParent();
                                        }
                                        // Option children inherit this dialog's pending command
                                        // and parameter, so their changes send the same update.
                                        if (dialog instanceof OptionsDialog) {
                                            ((OptionsDialog)dialog).setPending(OptionsDialog.this.pendingAction, OptionsDialog.this.pendingParam);
                                        }
                                    } catch (Exception e) {
                                        ErrorLogger.logError(dialogName, "run", e);
                                    }
                                }
                            }, 100);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    busy[0] = false;
                                }
                            }, 1000);
                        }
                    } catch (Exception e) {
                        ErrorLogger.logError(dialogName, "onClick", e);
                    }
                }
            });
            optionsLayout.addView(item);
        } catch (Exception e) {
            ErrorLogger.logError(dialogName, "addChild", e);
        }
    }

    /**
     * A null action or param leaves the earlier value in place, such as one already given by
     * setPending.
     */
    public void initialize(CaptureService.CaptureCommand action, Object param)
    {
        try {
            if (action != null) { pendingAction = action; }
            if (param != null) { pendingParam = param; }
            settings = CoreApplication.getPrefs();
            // Inflates the scroll layout first, so that the lookup below finds the list container.
            super.createDialog(R.layout.dialog_options_scroll);
            optionsLayout = (LinearLayout)contentView.findViewById(R.id.dialogOptionsLinearLayout);
        } catch (Exception e) {
            ErrorLogger.logError(dialogName, "create", e);
        }
    }

    public void setSaveDisabled(boolean set)
    {
        saveDisabled = set;
    }

    /**
     * Stores the option text rather than its index.
     */
    public int[] addRadioGroup(Object key, final LinkedList<String> options)
    {
        return addRadioGroupWithFlag(key, options, false);
    }

    /**
     * With storeIndex the stored value is the index, otherwise the option text. result[0] is the
     * checked index (-1 for none) and keeps updating on clicks; result[1] is the index selected
     * at creation.
     */
    public int[] addRadioGroupWithFlag(final Object key, final LinkedList<String> options, final boolean storeIndex)
    {
        final int[] result = new int[2];
        addDividerIfNeeded();
        try {
            final ArrayList<RadioButton> buttons = new ArrayList();
            result[0] = -1;
            String curr = null;
            // Index mode reads an int, defaulting to 0; text mode reads a string, defaulting to
            // empty.
            if (storeIndex) {
                result[0] = result[1] = settings.getIntValue(key, 0);
            } else {
                curr = settings.getStringValue(key, "");
            }
            for (int i = 0; i < options.size(); ++i) {
                // Without storeIndex, the first option equal to the stored text is selected. With no
                // match, nothing is checked.
                if (result[0] == -1 && curr.equals(options.get(i))) {
                    result[0] = result[1] = i;
                }
                View item = getActivity().getLayoutInflater().inflate(R.layout.dialog_options_list_choice, null);
                RadioButton btn = (RadioButton)item.findViewById(R.id.dialogOptionsItemRadio);
                btn.setText(Util.capitalize(options.get(i)));
                final int index = i;
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each button is inflated in its own item, so the previously checked one
                        // is unchecked here by hand.
                        if (result[0] != -1 && result[0] < buttons.size()) { buttons.get(result[0]).setChecked(false); }
                        result[0] = index;
                        buttons.get(result[0]).setChecked(true);
                        // Example: clicking the third option stores 2 in index mode, or that
                        // option's text in text mode, then sends the pending command.
                        if (storeIndex) { settings.putInt(key, index); }
                        else { settings.putString(key, options.get(index)); }
                        applyChanges();
                    }
                });
                buttons.add(btn);
                optionsLayout.addView(item);
            }
            // Checks the initial choice once all buttons exist. The bounds check skips a stored
            // index past the option count, which leaves nothing checked.
            if (result[0] != -1 && result[0] < buttons.size()) { buttons.get(result[0]).setChecked(true); }
        } catch (Exception e) {
            ErrorLogger.logError(dialogName, "addRadio", e);
        }
        return result;
    }

    /**
     * Overwrites both values, nulls included, unlike initialize.
     */
    public void setPending(CaptureService.CaptureCommand action, Object param)
    {
        pendingAction = action;
        pendingParam = param;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        initDefault();
        return dialog;
    }

    public void initDefault()
    {
        initialize(null, null);
    }

    /**
     * Sends one event per call through the controller of currentDialog; each control change calls
     * it once.
     */
    public void applyChanges()
    {
        if (pendingAction != null && !saveDisabled) {
            currentDialog.getController().logEvent(dialogName, pendingAction, new Object[] { pendingParam });
        }
    }

    /**
     * Lets the next item start without a divider, as at the top of the list.
     */
    public void resetFirstItem()
    {
        firstItem = true;
    }

    public void addDividerIfNeeded()
    {
        if (!firstItem) {
            try {
                View divider = getActivity().getLayoutInflater().inflate(R.layout.dialog_options_divider, null);
                optionsLayout.addView(divider);
            } catch (Exception e) {
                ErrorLogger.logError(dialogName, "addDivider", e);
            }
        }
        // Cleared after every item, so each later add gets a divider first.
        firstItem = false;
    }
}
