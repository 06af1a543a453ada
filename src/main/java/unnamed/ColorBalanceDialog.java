/*
 * Shows red, green and blue seek bars tied to stored video effect values, with a reset button that
 * puts all three at 50.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

public class ColorBalanceDialog extends OptionsDialog
{
    /**
     * Writes 50 to each channel directly and ignores any exception; VideoEffectsDialog's reset
     * calls it too.
     */
    public static void resetColorBalance() {
        try {
            CoreApplication.getPrefs().putInt(VideoPrefKey.VIDEO_EFFECT_COLOR_RED, 50);
            CoreApplication.getPrefs().putInt(VideoPrefKey.VIDEO_EFFECT_COLOR_GREEN, 50);
            CoreApplication.getPrefs().putInt(VideoPrefKey.VIDEO_EFFECT_COLOR_BLUE, 50);
        }catch(Exception e){}
    }

    public ColorBalanceDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.initDefault();

        final SeekBar redBar = addSeekBar(Resources2.Strings.red, VideoPrefKey.VIDEO_EFFECT_COLOR_RED);
        final SeekBar greenBar = addSeekBar(Resources2.Strings.green, VideoPrefKey.VIDEO_EFFECT_COLOR_GREEN);
        final SeekBar blueBar = addSeekBar(Resources2.Strings.blue, VideoPrefKey.VIDEO_EFFECT_COLOR_BLUE);


        addButton(Resources2.Strings.reset, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving stays off while all three bars move to 50 and the stored values are
                // rewritten directly. It is turned back on just before applyChanges runs.
                setSaveDisabled(true);
                redBar.setProgress(50);
                greenBar.setProgress(50);
                blueBar.setProgress(50);
                resetColorBalance();
                setSaveDisabled(false);
                applyChanges();
            }
        });

        return dialog;
    }
}
