/*
 * Shows brightness and contrast seek bars tied to their stored video effect values, with a reset
 * button that returns both to 50.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

public class BrightnessContrastDialog extends OptionsDialog
{
    /**
     * Writes 50 to both stored values directly and swallows any exception; VideoEffectsDialog also
     * calls it as part of its own reset.
     */
    public static void resetBrightnessContrast() {
        try {
            CoreApplication.getPrefs().putInt(VideoPrefKey.VIDEO_EFFECT_BRIGHTNESS, 50);
            CoreApplication.getPrefs().putInt(VideoPrefKey.VIDEO_EFFECT_CONTRAST, 50);
        }catch(Exception e){}
    }

    public BrightnessContrastDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.initDefault();

        final SeekBar brightnessBar = addSeekBar(Resources2.Strings.brightness, VideoPrefKey.VIDEO_EFFECT_BRIGHTNESS);
        final SeekBar contrastBar = addSeekBar(Resources2.Strings.contrast, VideoPrefKey.VIDEO_EFFECT_CONTRAST);

        addButton(Resources2.Strings.reset, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving is off while the bars move to 50 and the stored values are rewritten, and
                // is turned back on just before applyChanges.
                setSaveDisabled(true);
                brightnessBar.setProgress(50);
                contrastBar.setProgress(50);
                resetBrightnessContrast();
                setSaveDisabled(false);
                applyChanges();
            }
        });

        return dialog;
    }
}
