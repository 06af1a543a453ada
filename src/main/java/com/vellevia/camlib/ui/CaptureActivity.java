/*
 * Shows the camera preview and controls as the client of ServiceEx. onStart starts and binds the
 * service, and onStop sends ACTIVITY_STOP and unbinds. On the first connection it raises
 * CoreApplication's activity count and builds the controls. Every connection wires the controls to
 * the service's capture client and sends ACTIVITY_START with this activity's own logger, so the
 * service can post ActivityCommand messages back to onMessage. onDestroy stops the statistics,
 * ends the message thread and lowers the count. Touch events and the volume-up key go to
 * DebugGestureHandler first.
 */
package com.vellevia.camlib.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellevia.camlib.service.ServiceEx;

import unnamed.CaptureControls;
import unnamed.CaptureManager;
import unnamed.CaptureService;
import unnamed.CoreApplication;
import unnamed.DebugGestureHandler;
import unnamed.ErrorDialog;
import unnamed.ErrorLogger;
import unnamed.FatalDialog;
import unnamed.MessageListener;
import unnamed.MessageThread;
import unnamed.MessageType;
import unnamed.NetUtil;
import unnamed.OptionItem;
import unnamed.PrefStore;
import unnamed.Resources2;
import unnamed.StackDialog;
import unnamed.ThreadLogger;
import unnamed.VideoPrefKey;

/**
 * The main screen: camera preview and controls. It starts and binds ServiceEx and gets the
 * service's commands as messages on the UI thread.
 */
public class CaptureActivity extends Activity implements MessageListener {
    /**
     * onMessage casts its param to this enum. args[0] carries an Integer state for UI_CONTROL, a
     * CaptureManager for INIT_SURFACE, an OptionItem class for SHOW_DIALOG and a String for
     * SHOW_FATAL_MSG.
     */
    public enum ActivityCommand {
        UI_CONTROL,
        INIT_SURFACE,
        SHOW_DIALOG,
        SHOW_CRITICAL_ERROR,
        SHOW_FATAL_MSG,
    }

    /**
     * Logger of this activity's own MessageThread; it is handed to the service with ACTIVITY_START
     * and ended in onDestroy.
     */
    private ThreadLogger client;
    private CaptureControls controls;
    /**
     * Set on each connection and cleared in onStop or on disconnect; every use through
     * getServiceClient needs it to be non-null.
     */
    private ServiceEx service = null;
    // true from the first connection to onDestroy: the span of CoreApplication's activity count
    private boolean counted = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                service = ((ServiceEx.LocalBinder) binder).getService();
                if (!counted) {
                    // counted once per activity, before the controls are built, so the prefs exist
                    ((CoreApplication) getApplication()).adjustActivityCount(true, service);
                    counted = true;
                    // Built once per activity, so a rebind after onStop and onStart reuses the
                    // same controls.
                    controls = new CaptureControls(CaptureActivity.this);
                }
                ((TextView) findViewById(Resources2.Ids.mainIpText)).setText(NetUtil.formatHostAddress(NetUtil.findLocalAddress()));
                controls.setController(getServiceClient());
                getServiceClient().logEvent("CaptureActivity", CaptureService.CaptureCommand.ACTIVITY_START, client);
            } catch (Exception e) {
                ErrorLogger.logError("CaptureActivity", "onServiceConnected", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // counted stays true here; the count is lowered only in onDestroy.
            service = null;
        }
    };

    public CaptureControls getControls() {
        return controls;
    }

    /**
     * Throws NullPointerException when the service is unbound or its CaptureService could not be
     * built.
     */
    private ThreadLogger getServiceClient() {
        return service.getCaptureService().getCaptureClient();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // true = portrait, as OrientationDialog stores it
            setRequestedOrientation(new PrefStore(this).getBoolean(VideoPrefKey.VIDEO_ORIENTATION)
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(Resources2.Layouts.activity_main);
            client = new MessageThread("CaptureActivity", this, false).createLogger();
        } catch (Exception e) {
            ErrorLogger.logCritical("CaptureActivity", "onCreate", e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, ServiceEx.class);
        // Starting the service before binding keeps it alive after unbindService; BIND_AUTO_CREATE
        // creates it if it is not running yet.
        startService(intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        try {
            // the service shuts itself down on this unless it streams
            if (service != null) {
                getServiceClient().logEvent("CaptureActivity", CaptureService.CaptureCommand.ACTIVITY_STOP);
            }
        } catch (Exception e) {
            ErrorLogger.logError("CaptureActivity", "onStop", e);
        }
        try {
            // Cleared before unbinding, in its own try, so the activity is detached even if
            // posting ACTIVITY_STOP failed.
            service = null;
            unbindService(connection);
        } catch (Exception e) {
            ErrorLogger.logError("CaptureActivity", "onStop", e);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            if (controls != null) {
                controls.stopStatistics();
            }
            // ends this activity's message handling
            if (client != null) {
                client.end("CaptureActivity");
            }
            // Lowers the count only if a connection raised it, so an activity that never connected
            // leaves the count as it was.
            if (counted) {
                counted = false;
                ((CoreApplication) getApplication()).adjustActivityCount(false, null);
            }
        } catch (Exception e) {
            ErrorLogger.logError("CaptureActivity", "onDestroy", e);
        }
        super.onDestroy();
    }

    @Override
    public void onMessage(String type, Object param, Object... args) {
        // param must be an ActivityCommand; args are read by position, as listed on the enum.
        switch ((ActivityCommand) param) {
            case UI_CONTROL:
                if (controls != null) {
                    // Messages that arrive before the first connection builds the controls are
                    // dropped.
                    controls.applyState((Integer) args[0]);
                }
                break;
            case INIT_SURFACE:
                // the new preview replaces whatever the container held
                ViewGroup container = (ViewGroup) findViewById(Resources2.Ids.mainCaptureLayout);
                // Clearing the container first leaves exactly one preview in it.
                container.removeAllViews();
                ((CaptureManager) args[0]).createPreview(this, container);
                break;
            case SHOW_DIALOG:
                showOptionItem((Class<?>) args[0]);
                break;
            case SHOW_CRITICAL_ERROR:
                // Needs a bound service, because the dialog gets the capture client.
                ErrorDialog.show(this, getServiceClient(), args);
                break;
            case SHOW_FATAL_MSG:
                FatalDialog.show(this, (String) args[0]);
                break;
        }
    }

    // opens a registered option (OptionItem) on its own, as the options list would
    private void showOptionItem(Class<?> itemClass) {
        try {
            // newInstance needs a public no-argument constructor; any failure is logged and
            // nothing is shown.
            OptionItem item = (OptionItem) itemClass.newInstance();
            // A StackDialog is given the capture client and shown with no parent dialog; any other
            // option runs itself.
            if (item instanceof StackDialog) {
                ((StackDialog) item).setController(getServiceClient());
                ((StackDialog) item).showDialog(null, item.getName(), item.getTitleId(), this);
            } else {
                item.run(this);
            }
        } catch (Exception e) {
            ErrorLogger.logError("CaptureActivity", "showDialog", e);
        }
    }

    @Override
    public void onEvent(String type, MessageType param, Object... args) {
        // a failure while handling a message here is shown like a critical error of the service
        if (param == MessageType.MSG_DEF_CRITICAL_ERROR && service != null) {
            ErrorDialog.show(this, getServiceClient(), args);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The debug handler sees the event first; the default handling runs only if it does not
        // consume it.
        return DebugGestureHandler.onTouchEvent(this, event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up is only observed here; the super call still lets the system change the volume.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            DebugGestureHandler.onVolumeUpDown(keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            DebugGestureHandler.onVolumeUpReleased(keyCode);
        }
        return super.onKeyUp(keyCode, event);
    }
}
