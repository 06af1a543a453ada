/*
 * Runs the capture lifecycle on its own message thread. Commands and events arrive at onMessage
 * and onEvent and are first offered to the optional StreamHandler. They then create or release the
 * CaptureManager preview and the streamer, and push UI state bits to the activity's logger.
 * Notifications reach the activity only after ACTIVITY_START; until then states are kept in
 * uiState and resent on arrival. STOP_STRIMING tears down and queues START to rebuild the preview,
 * while ACTIVITY_STOP and the end and fatal events can shut the service down.
 */
package unnamed;

import com.vellevia.camlib.service.ServiceEx;
import com.vellevia.camlib.ui.CaptureActivity;

public class CaptureService implements MessageListener {
	public enum CaptureCommand {
		START, 
		ACTIVITY_STOP,			
		START_STRIMING,
		STOP_STRIMING,
		READY_TO_STRIMING,		
		UPDATE_CAPTURE,
		UPDATE_CAMERA_READY,
		ACTIVITY_START,
		SEND_UI_STATE,
	}
	private ThreadLogger activeClient;
	private ThreadLogger captureClient;
	/**
	 * Volatile because the recovery thread in onEvent polls it outside the message thread.
	 */
	private volatile CaptureManager preview = null;
	private EncoderFactory streamer = null;
	private ServiceEx service;
	private int uiState = 0;
	/**
	 * Becomes true once a START_STRIMING comes from the capture controls, and only then is the
	 * start flag saved; resetStreaming clears it.
	 */
	private boolean ctrlActive = false;
	private StreamHandler network;

	public CaptureService(ServiceEx service) throws IllegalAccessException, InstantiationException, InterruptedException {
		this.service = service;
		captureClient = new MessageThread("CaptureService", this, true).createLogger();
		// The handler class is looked up by name and built with newInstance, so it needs a public
		// no-argument constructor. Without a handler, every command goes straight to the switch.
		Class<StreamHandler> objectClass = (Class<StreamHandler>) CoreApplication.getMiscObject("NetWork");		
		if (objectClass != null) {
			network = objectClass.newInstance();
			network.attach(captureClient);
		}
	}

	// the state bits are interpreted by CaptureControls.applyState
	private void setUiState(int state) {
		uiState = state;
		notifyActivity(CaptureActivity.ActivityCommand.UI_CONTROL, state);
	}

	private void notifyActivity(CaptureActivity.ActivityCommand command, Object ...data) {
		// Without a live activity logger the message is dropped, not queued.
		if (isActivityReady()) {
			activeClient.logEvent("CaptureService", command, data);
		}		
	}
	
	private boolean isActivityReady() {
		return ((activeClient != null) && activeClient.isActive());
	}

	public ThreadLogger getCaptureClient() {
		return captureClient;
	}

	public void shutdown() {
		// The preview and streamer are released before the network handler is stopped and the
		// message thread is ended.
		resetStreaming();
		if (network != null) {
			network.stop();
		}
		activeClient = null;
		captureClient.end("CaptureService");
		service.shutdown();
		service.stopSelf();
	}

	@Override
	public void onMessage(String from, Object command, Object... data) {
		CaptureCommand action = (CaptureCommand) command;
		// The stream handler, if any, sees every command first. A false return means nothing below
		// runs for that command.
		if ((network != null) && !network.handleCommand(from, command, data)) {
			return; 
		}
		switch (action) {
		case ACTIVITY_START:
			// data[0] is the activity's logger; the stored uiState is then resent so the new
			// screen matches.
			activeClient = (ThreadLogger) data[0];
			setUiState(uiState);
			// A stopped preview that still has video capture gets its surface offered again, with
			// the controls hidden.
			if ((preview != null) && preview.hasVideoCapture() && preview.isStopped()) {
				setUiState(1);
				notifyActivity(CaptureActivity.ActivityCommand.INIT_SURFACE, preview);
			}
			if (preview != null) {
				return;
			} 
			// no preview yet: fall through and create it
		case START:
 			// Any previous preview and streamer are released first, so START also serves as a
 			// rebuild.
 			resetStreaming();
			service.updateNotification(false);
			preview = new CaptureManager(captureClient.copy());
			// start is told whether an activity is present, and the surface is offered only when
			// it returns true.
			if (preview.start(isActivityReady())) {
				setUiState(1);
				notifyActivity(CaptureActivity.ActivityCommand.INIT_SURFACE, preview);
			}
			break;
		case SEND_UI_STATE:
			setUiState((Integer) data[0]);
			break;
		case UPDATE_CAMERA_READY:
			if (preview != null) {
				setUiState(1);
				notifyActivity(CaptureActivity.ActivityCommand.INIT_SURFACE, preview);
			}
			break;
		case UPDATE_CAPTURE:
			if (preview != null) {
				preview.onStateChanged(isActivityReady(), data);
			}
			break;
		case READY_TO_STRIMING:
			if (preview != null) {				
				if (preview.hasVideoCapture()) {
					if (preview.isVideoRunning()) {
						setUiState(2);
					} else {
						// The video is idle here. Streaming restarts by itself only when auto restart
						// is enabled and the start flag was kept. Otherwise the UI shows stop (2) if
						// the network still streams, else start (4).
						preview.markStopped();
						if (VideoSettings.autoRestartEnabled && CoreApplication.getPrefs().getBoolean(CaptureFlag.CAPTURE_START_FLAG)) {
							captureClient.logEvent("CaptureService", CaptureCommand.START_STRIMING);				
						} else {
							setUiState(((network != null) && network.isStreaming()) ? 2 : 4);
						}
					}
				}
			}
			if (network != null) {
				// Released after every READY_TO_STRIMING, even when no preview exists.
				network.release();
			}
			break;
		case START_STRIMING:
			if (!ctrlActive) {
				// Sticky: once set by a press, it stays true until resetStreaming, so a later
				// automatic restart still saves the flag.
				ctrlActive = from.equals("CaptureActivityCtrl");
			}
			// The streamer is created once and then reused. If there is no handler or it returns
			// none, the command is dropped and the UI state is left as it was.
			if (streamer == null) {
				streamer = (network != null) ? network.createStreamer(activeClient) : null;
				if (streamer == null) {
					return;
				}				
			}			
			if (streamer.isReady()) {
				if (ctrlActive) {
					CoreApplication.getPrefs().putBoolean(CaptureFlag.CAPTURE_START_FLAG, true);
				}
				// Frames are fed only to a stopped, idle preview. State 2 is still sent whenever
				// the streamer is ready.
				if ((preview != null) && !preview.isVideoRunning() && preview.isStopped()) {
					Analytics.sendEvent(AppEvent.CAPTURE_START, null);
					service.updateNotification(true);
					preview.feedFrame(streamer);
				}
				setUiState(2);
			}
			break;
		case STOP_STRIMING:
			Analytics.sendEvent(AppEvent.CAPTURE_STOP, null);
			// Only a press clears the start flag, so a stop from anywhere else keeps an automatic
			// restart possible.
			if (from.equals("CaptureActivityCtrl")) {
				CoreApplication.getPrefs().putBoolean(CaptureFlag.CAPTURE_START_FLAG, false);
			}
			service.updateNotification(false);
			resetStreaming();
			// Queued through the service's own logger, so the preview is rebuilt on a later pass
			// through onMessage.
			captureClient.logEvent("CaptureService", CaptureCommand.START);
			break;
		case ACTIVITY_STOP:
			activeClient = null;
			// The service stays alive without a screen only when the flag is set and the last
			// state was 2; for example, with uiState 4 it shuts down.
			if (!CoreApplication.getPrefs().getBoolean(CaptureFlag.CAPTURE_START_FLAG) || (uiState != 2)) {
				shutdown();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onEvent(String from, MessageType code, Object... data) {
        // As in onMessage, a null network lets events through.
        if ((network != null) && !network.handleCommand(from, code, data)) {
            return;
        }
		switch (code) {
		case MSG_DEF_END:
			shutdown();
			break;
		case MSG_DEF_CRITICAL_ERROR:
			if (isActivityReady()) {
				// With no screen present the start flag is kept, so the recovery below can
				// restart.
				CoreApplication.getPrefs().putBoolean(CaptureFlag.CAPTURE_START_FLAG, false);
			}
			DiagnosticReport.sendErrorOnce(service, data, false);
			resetStreaming();
			if (isActivityReady()) {
				// 17 is 1 | 16: hide the controls and unlock them.
				setUiState(17);
				notifyActivity(CaptureActivity.ActivityCommand.SHOW_CRITICAL_ERROR, data);
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Waits up to 100 × 100 ms, about 10 s, while the client is active and
							// no preview exists.
							for (int i = 0; (captureClient.isActive() && (preview == null) && (i < 100)); i++) {
								Thread.sleep(100);
							}
							if (captureClient.isActive() && (preview == null) && CoreApplication.getPrefs().getBoolean(CaptureFlag.CAPTURE_START_FLAG)) {
								captureClient.logEvent("CaptureService", CaptureCommand.START);
							}
						} catch (Exception e) {
							ErrorLogger.logError("CaptureService", "recreate", e);
						}
					}
				}).start();
			}		
			break;
		case MSG_DEF_FATAL_ERROR:
			DiagnosticReport.sendErrorOnce(service, data, false);
			notifyActivity(CaptureActivity.ActivityCommand.SHOW_FATAL_MSG, data);
			shutdown();
			break;
		default: 
			break;
		}
	}

	public void resetStreaming() {
		try {
			// The next START_STRIMING must again come from the controls before the flag is saved.
			ctrlActive = false;
			if (preview != null) {
				preview.release();
				preview = null;
			}
			if (streamer != null) {
				streamer.release();
				streamer = null;				
			}
		} catch (Exception e) {
			ErrorLogger.logError("CaptureService", "stop", e);
		}
	}	
}
