/*
 * Shows the video effects panel: a saturation bar, child dialogs for brightness/contrast and color
 * balance, monochrome and negative switches, and a reset button. Its reset also covers the child
 * dialogs' stored values, since the static reset calls theirs.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import unnamed.CaptureService.CaptureCommand;

public class VideoEffectsDialog extends OptionsDialog
{
    /**
     * Brightness, contrast, the three color channels and saturation go to 50, and both switch
     * values to false; exceptions are ignored.
     */
    public static void resetVideoEffects() {
        try {
            BrightnessContrastDialog.resetBrightnessContrast();
            ColorBalanceDialog.resetColorBalance();
            CoreApplication.getPrefs().putInt(VideoPrefKey.VIDEO_EFFECT_SATURATION, 50);
            CoreApplication.getPrefs().putBoolean(VideoPrefKey.VIDEO_EFFECT_MONOCHROME, false);
            CoreApplication.getPrefs().putBoolean(VideoPrefKey.VIDEO_EFFECT_NEGATIVE, false);
        }catch(Exception e){}
    }

    public VideoEffectsDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Unlike its child dialogs, this panel initializes with an update-capture command and
        // screen mode rather than initDefault.
        super.initialize(CaptureCommand.UPDATE_CAPTURE, CaptureManager.MODE_SCREEN);

        final SeekBar saturationBar = addSeekBar(Resources2.Strings.saturation, VideoPrefKey.VIDEO_EFFECT_SATURATION);
        addChildDialog(BrightnessContrastDialog.class, "DialogBrightnessContrast", Resources2.Strings.brightness_contrast);
        addChildDialog(ColorBalanceDialog.class, "DialogColorBalance", Resources2.Strings.color_balance);
        final Switch monochromeSwitch = addSwitch(Resources2.Strings.monochrome, VideoPrefKey.VIDEO_EFFECT_MONOCHROME);
        final Switch negativeSwitch = addSwitch(Resources2.Strings.negative, VideoPrefKey.VIDEO_EFFECT_NEGATIVE);

        addButton(Resources2.Strings.reset, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prefs are reset before the widgets, without setSaveDisabled; applyChanges then
                // sends MODE_SCREEN so the capture reloads the effects.
                resetVideoEffects();
                saturationBar.setProgress(50);
                // These checks guard only against addSwitch returning null, since the switches are
                // final locals just assigned.
                if(monochromeSwitch != null) {
                    monochromeSwitch.setChecked(false);
                }
                if(negativeSwitch != null) {
                    negativeSwitch.setChecked(false);
                }
                applyChanges();
            }
        });

        return dialog;
    }
}
