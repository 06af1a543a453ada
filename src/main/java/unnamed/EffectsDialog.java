/*
 * Builds the effects menu: child entries for camera, video and audio effects, plus a reset button.
 * The static factory creates and shows the dialog, and the system later calls onCreateDialog to
 * fill the list through the inherited option-list methods. Every change made in this menu sends
 * UPDATE_CAPTURE with MODE_ALL through the controller.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

public class EffectsDialog extends OptionsDialog {
    public static StackDialog showEffectsDialog(
            Activity activity, ThreadLogger controller, StackDialog parent)
    {
        EffectsDialog dialog = new EffectsDialog();
        // With no parent, this dialog is the root of the stack. It gets the controller directly
        // and is marked as pending parent, which makes child entries hide it when they open (see
        // addChildDialogFull).
        if (parent == null) {
            dialog.setController(controller);
            dialog.markPendingParent();
        }
        dialog.showDialog(parent, "DialogEffects", R.string.effects, activity);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        try {
            super.initialize(CaptureService.CaptureCommand.UPDATE_CAPTURE, CaptureManager.MODE_ALL);
            String camName = ResolutionDialog.getCameraName(
                    settings.getIntValue(CameraKey.CAMERA_ACTIVE_CAMERA, 0));
            addChildDialogByTitle(CameraSettingsDialog.class, "DialogCameraEffects", camName);
            int method = settings.getIntValue(
                    VideoPrefKey.VIDEO_CAPTURE_METHOD, VideoSettings.defaultCaptureMethod);
            // The video effects entry appears only for capture method 0.
            if (method == 0) {
                addChildDialog(VideoEffectsDialog.class, "DialogVideoEffects", R.string.video_effects);
            }
            // Audio effects need audio enabled and an effects-support level above 0.
            if (settings.getBooleanValue(AudioPrefKey.AUDIO_ENABLED, false) &&
                settings.getIntValue(AudioPrefKey.AUDIO_EFFECTS_SUPPORT, 0) > 0)
            { addChildDialog(AudioSettingsDialog.class, "DialogAudioEffects", R.string.audio_effects); }
            // Reset restores video, audio and camera defaults first, so the single applyChanges
            // call sends one UPDATE_CAPTURE covering all three.
            addButton(R.string.reset, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoEffectsDialog.resetVideoEffects();
                    AudioSettingsDialog.resetAudioDefaults();
                    CameraSettingsDialog.resetCameraDefaults();
                    applyChanges();
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError(dialogName, "onCreateDialog", e);
        }
        return dialog;
    }

}
