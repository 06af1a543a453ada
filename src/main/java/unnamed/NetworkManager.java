package unnamed;

import com.vellevia.camlib.ui.CaptureActivity;
import com.vellevia.rtmpcamera.App;

import java.util.ArrayList;

/**
 * Keeps at most one NetworkAdapter; createStreamer releases the previous one before building a new
 * one.
 */
public class NetworkManager implements StreamHandler {
    private NetworkAdapter network;
    private ThreadLogger listener;

    @Override
    public EncoderFactory createStreamer(ThreadLogger dialogSink) {
        // Release the previous adapter first.
        stop();

        try {
            StreamConfig config = StreamConfig.fromSettings();
            // With no stream config, and given a dialog sink and at least one stored option, UI
            // state 4 is sent and a dialog is shown with the second element of the first option.
            // Null is returned either way.
            if (config == null) {
                if (dialogSink != null) {
                    ArrayList<Object[]> options = (ArrayList<Object[]>) App.getMiscObject("OptionsUIList");
                    if (options != null && !options.isEmpty()) {
                        listener.logEvent("NetworkManager", CaptureService.CaptureCommand.SEND_UI_STATE, 4);
                        dialogSink.logEvent("NetworkManager", CaptureActivity.ActivityCommand.SHOW_DIALOG, options.get(0)[1]);
                    }
                }
                return null;
            }
            config.setContext(App.getInstance());
            network = new NetworkAdapter(config);
            // Each adapter gets its own copy of the listener. attach must have run earlier, since
            // listener is used here unconditionally.
            if (network.connect(listener.copy())) {
                return network;
            }
        } catch (Exception e) {
            listener.reportError("NetworkManager", "create", e);
        }
        return null;
    }

    @Override
    public void stop() {
        try {
            // network is not cleared, so a repeated stop releases the same adapter again.
            if (network != null) {
                network.release();
            }
        } catch (Exception e) {
            listener.logThrowable("NetworkManager", "close", e);
        }
    }

    @Override
    public boolean isStreaming() {
        // Always false, whatever the adapter is doing.
        return false;
    }

    @Override
    public boolean handleCommand(String tag, Object command, Object[] data) {
        // Every command is reported as handled, and no action is taken.
        return true;
    }

    @Override
    public boolean attach(ThreadLogger listener) {
        this.listener = listener;
        return true;
    }

    @Override
    public void release() {

    }
}
