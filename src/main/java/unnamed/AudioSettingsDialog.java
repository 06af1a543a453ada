/*
 * Builds the audio settings panel: a mute switch, a sensitivity bar, one switch per audio effect
 * that the stored support mask allows, and a reset button. Effect states live as bits in one
 * stored integer, and each switch flips only its own bit. Reset moves the widgets to their
 * defaults, then rewrites the stored values before applying.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import java.util.ArrayList;

import unnamed.CaptureService.CaptureCommand;

public class AudioSettingsDialog extends OptionsDialog
{
    /**
     * Holds only the switches made for supported effects, so reset can uncheck each of them.
     */
    private ArrayList<Switch> effectSwitches = new ArrayList<Switch>();
    private Switch audioMuteSwitch;

    public AudioSettingsDialog() {
    }

    /**
     * Sets the effects mask to 0 and removes the sensitivity entry, so readers fall back to their
     * own default. Any exception is ignored.
     */
    public static void resetAudioDefaults() {
        try {
            CoreApplication.getPrefs().putInt(AudioPrefKey.AUDIO_EFFECTS, 0);
            CoreApplication.getPrefs().remove(AudioPrefKey.AUDIO_SENSITIVITY);
        }catch(Exception e){}
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.initialize(CaptureCommand.UPDATE_CAPTURE, CaptureManager.MODE_AUDIO);

        audioMuteSwitch = addSwitch(Resources2.Strings.microphone_mute, AudioPrefKey.AUDIO_MUTE);

        final SeekBar bar = addSeekBar(Resources2.Strings.sensitivity, AudioPrefKey.AUDIO_SENSITIVITY);

        int audioEffectsSupported = settings.getIntValue(AudioPrefKey.AUDIO_EFFECTS_SUPPORT,0);
        int audioEffects = settings.getIntValue(AudioPrefKey.AUDIO_EFFECTS,0);

        for(int i=0; i<AudioEffects.effectTable.length; i++) {
            final int effectFlag = AudioEffects.effectTable[i][0];
            // Each table row is {flag, label id}. A switch is added only when its flag bit is in
            // the support mask, e.g. support 0b0110 shows flags 0b0010 and 0b0100 but not 0b0001.
            if(((effectFlag)&audioEffectsSupported) > 0) {
                effectSwitches.add(addSwitchWithListener(AudioEffects.effectTable[i][1], (audioEffects&effectFlag) > 0, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The mask is reread on every toggle so bits set by other switches are
                        // kept, e.g. stored 0b0101 with flag 0b0100 unchecked becomes 0b0001.
                        int audioEffects = settings.getIntValue(AudioPrefKey.AUDIO_EFFECTS, 0);
                        if(isChecked)
                            audioEffects |= effectFlag;
                        else
                            audioEffects &= ~effectFlag;
                        settings.putInt(AudioPrefKey.AUDIO_EFFECTS, audioEffects);
                    }
                }));
            }
        }

        addButton(Resources2.Strings.reset, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bar.setProgress(50);
                if(audioMuteSwitch != null) {
                    audioMuteSwitch.setChecked(false);
                }
                setSaveDisabled(true);
                for(Switch s : effectSwitches) {
                    s.setChecked(false);
                }
                // Runs after the widgets move, so the stored effects and sensitivity end as the
                // values written here.
                resetAudioDefaults();
                setSaveDisabled(false);
                applyChanges();
            }
        });


        return dialog;
    }
}
