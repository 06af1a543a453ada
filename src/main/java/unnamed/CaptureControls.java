/*
 * Binds the capture screen's buttons and status texts. Button presses become CaptureService
 * commands sent through the controller, and Counters is polled once a second to show rate figures.
 * The service drives visibility through applyState, and its last value is kept so that pause can
 * hide everything while a dialog covers the screen and resume can replay it. startState, set by
 * setStartStopState, decides whether the start button sends START_STRIMING or STOP_STRIMING.
 * setController must be called before presses reach the service, and stopStatistics ends the timer
 * thread.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellevia.camlib.ui.CaptureActivity;

import java.util.Timer;
import java.util.TimerTask;

public class CaptureControls {
    /**
     * Null until setController is called.
     */
    private ThreadLogger controller;
    /**
     * Set by bit 8 and cleared by bit 16 of applyState; while it is set, bits 2 and 4 are ignored.
     */
    private boolean controlsLocked = false;
    private boolean paused = false;
    private boolean startState;
    /**
     * Last value passed to applyState. It is stored even while paused so that resume can replay
     * it; refresh overwrites it with 1.
     */
    private int lastState = 0;
    private TextView ipText;
    private Button optionsButton;
    private Button startButton;
    private Button switchButton;
    private Button effectsButton;
    private TextView statusText;
    private TextView errorText;
    private Timer statTimer;

    public CaptureControls(final CaptureActivity activity) {
        // Every lookup and listener sits in this one try, so a failure stops the rest of the setup
        // and leaves the later fields null.
        try {
            ipText = (TextView) activity.findViewById(Resources2.Ids.mainIpText);
            optionsButton = (Button) activity.findViewById(Resources2.Ids.mainOptions);
            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OptionsDialog2.create(activity, controller);
                }
            });
            startButton = (Button) activity.findViewById(Resources2.Ids.mainStart);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The controls reappear only when applyState receives bit 2 or 4.
                        hideControls();
                        // startState true means the button reads start, so the press asks to
                        // start. CaptureService compares the sender name CaptureActivityCtrl to
                        // decide whether to save or clear its start flag.
                        controller.logEvent("CaptureActivityCtrl", startState ? CaptureService.CaptureCommand.START_STRIMING : CaptureService.CaptureCommand.STOP_STRIMING);
                        Log.d("CaptureActivityCtrl", "Press: " + ((startState) ? "START" : "STOP"));
                        if (startState) {
                            // Only starts are reported, tagged with the stored resolution and fps
                            // joined by a space; fps falls back to 24.
                            Analytics.sendEvent(AppEvent.CAPTURE_CLICK, CoreApplication.getPrefs().getStringValue(VideoPrefKey.VIDEO_ACTIVE_RESOLUTION, VideoSettings.defaultSize) + " " + CoreApplication.getPrefs().getIntValue(VideoPrefKey.VIDEO_ACTIVE_FPS, 24));
                        }
                    } catch (Exception e) {
                        ErrorLogger.logError("CaptureActivityCtrl", "buttonStart", e);
                    }
                }
            });
            switchButton = (Button) activity.findViewById(Resources2.Ids.mainSwitch);
            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        int max = CoreApplication.getPrefs().getInt(CameraKey.CAMERA_NUMBER_OF_CAMERAS);
                        int newValue = CoreApplication.getPrefs().getInt(CameraKey.CAMERA_ACTIVE_CAMERA);
                        // -1 is treated as camera 0 before stepping.
                        if (newValue == -1) {
                            newValue = 0;
                        }
                        // Steps round-robin: with 2 cameras, 0 becomes 1 and 1 wraps to 0; with a
                        // single camera the value stays 0.
                        newValue = (newValue + 1 < max) ? newValue + 1 : 0;
                        // UPDATE_CAPTURE is sent with no data, so the new camera index reaches
                        // others only through this stored preference.
                        CoreApplication.getPrefs().putInt(CameraKey.CAMERA_ACTIVE_CAMERA, newValue);
                        hideControls();
                        Log.d("CaptureActivityCtrl", "Press: SWITCH-" + newValue);
                        controller.logEvent("CaptureActivityCtrl", CaptureService.CaptureCommand.UPDATE_CAPTURE);
                    } catch (Exception e) {
                        ErrorLogger.logError("CaptureActivityCtrl", "buttonSwitch", e);
                    }
                }
            });
            effectsButton = (Button) activity.findViewById(Resources2.Ids.mainEffects);
            effectsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        EffectsDialog.showEffectsDialog(activity, controller, null);
                    } catch (Exception e) {
                        ErrorLogger.logError("CaptureActivityCtrl", "buttonEffects", e);
                    }
                }
            });
            statusText = (TextView) activity.findViewById(Resources2.Ids.mainStatText);
            errorText = (TextView) activity.findViewById(Resources2.Ids.mainErrorText);
            statTimer = new Timer();
            // Read once at construction, so a later change to the debug preference does not affect
            // the pps part.
            final boolean coreDebug = CoreApplication.getPrefs().getBoolean(PrefKey.CORE_DEBUG);
            // Fires at once and then every 1000 ms on the Timer's own thread, which is why the
            // view updates are posted to the UI thread.
            statTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String status = Counters.getTag();
                                    int[] stats;
                                    int kbps;
                                    // A null tag leaves both texts untouched for this tick.
                                    if (status != null) {
                                        stats = Counters.getRates();
                                        // stats[3] is multiplied by 8 and then divided by 1000
                                        // with integer division. For example, 250000 gives 2000000
                                        // and then 2000 kbps, while any value under 125 gives 0
                                        // and the rate part is dropped.
                                        int bitrate = stats[3] * 8;
                                        kbps = bitrate / 1000;
                                        // The line is empty unless stats[2] is positive. fps shows
                                        // stats[1] when it is positive, else stats[2]. pps from
                                        // stats[0] is appended only in debug mode and only when
                                        // kbps is nonzero.
                                        status = (stats[2] > 0) ? (status + ", fps: " + ((stats[1] > 0) ? stats[1] : stats[2]) + ((kbps > 0) ? ", " + kbps + "kbps" + ((coreDebug) ? " , pps: " + stats[0] : "") : "")) : "";
                                        statusText.setText(status);		    		    		
                                        String text = Counters.getLabel();
                                        if (text != null) {
                                            errorText.setText(text);			    		    		    
                                        } else {
                                            errorText.setText("");
                                        }
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.logError("CaptureActivityCtrl", "statistic", e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        ErrorLogger.logError("CaptureActivityCtrl", "run", e);
                    }
                }
            }, 0, 1000);
        } catch (Exception e) {
            ErrorLogger.logError("CaptureActivityCtrl", "CaptureActivityCtrl", e);
        }
    }

    private void setStartStopState(boolean showStart) {
        try {
            // Remembered for the next start press, which sends START_STRIMING when this is true.
            startState = showStart;			
            if (showStart) {
                optionsButton.setVisibility(View.VISIBLE);
            } else {
                optionsButton.setVisibility(View.INVISIBLE);
            }
            effectsButton.setVisibility(View.VISIBLE);
            ipText.setVisibility(View.VISIBLE);
            startButton.setText(((showStart) ? Resources2.Strings.start : Resources2.Strings.stop));
            startButton.setVisibility(View.VISIBLE);
            // The switch button is only ever shown here, never hidden; with one camera it keeps
            // whatever visibility it already had.
            if (CoreApplication.getPrefs().getInt(CameraKey.CAMERA_NUMBER_OF_CAMERAS) > 1) {
                switchButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ErrorLogger.logError("CaptureActivityCtrl", "setStartStopState", e);
        }

    }

    private void hideControls() {
        try {
            statusText.setText("");
            errorText.setText("");
            effectsButton.setVisibility(View.INVISIBLE);
            ipText.setVisibility(View.INVISIBLE);
            optionsButton.setVisibility(View.INVISIBLE);
            startButton.setVisibility(View.INVISIBLE);
            switchButton.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            ErrorLogger.logError("CaptureActivityCtrl", "setCtrlInvisible", e);
        }
    }

    public void pause() {
        // While paused, applyState only records the state.
        paused = true;
        hideControls();
    }

    // state is a bit set: 1 hides the controls, 8 and 16 lock and unlock them,
    // 2 and 4 show the stop or the start button
    public void applyState(int state) {
        lastState = state;
        if (paused) {
            return;
        }		
        if ((state & 1) > 0) {
            hideControls();
        }
        if ((state & 8) > 0) {
            controlsLocked = true;
        }
        // Unlock is tested after lock, so a state with both bits (24) ends unlocked, and 17 both
        // hides and unlocks.
        if ((state & 0x10) > 0) {
            controlsLocked = false;
        }
        if (!controlsLocked) {
            if ((state & 2) > 0) {
                setStartStopState(false);
            }
            // Start is tested after stop, so a state of 6 ends showing start.
            if ((state & 4) > 0) {
                setStartStopState(true);
            }
        }
    }

    public void setController(ThreadLogger controller) {
        this.controller = controller;
    }

    public void resume() {
        paused = false;
        // Replays the state that arrived during the pause, or the one from before it.
        applyState(lastState);
    }

    public void refresh() {
        // Because lastState becomes 1, a later resume restores no visible controls.
        applyState(1);
    }

    public void stopStatistics() {
        // Cancelling ends the timer thread, and nulling the field makes a second call a no-op.
        if (statTimer != null) {
            statTimer.cancel();
            statTimer = null;
        }
    }    
}
