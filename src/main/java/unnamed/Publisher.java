/*
 * Runs one publish session on its own message thread. The constructor starts a MessageThread; its
 * MSG_DEF_START creates a PublishClient, connects to the configured host and arms a 30-second
 * timeout DISCONNECT. Session events come back through onMessage: PUBLISHED_READY starts the
 * EncoderPipeline on the connection and tells the capture service streaming began. A DISCONNECT
 * either reports a cause taken from the client state or, for a session older than 5 seconds,
 * schedules a restart. MSG_DEF_END, also reached after a critical error, disconnects the client.
 */
package unnamed;

import com.vellevia.rtmpcamera.App;

import java.io.IOException;

public class Publisher implements MessageListener {

    private StreamConfig streamConfig;
    private EncoderPipeline stream;
    private PublishClient connection;
    /**
     * Kept so that DISCONNECT can tell the armed timeout apart from real disconnects.
     */
    private IOException timeoutException;
    private ThreadLogger handler;
    private ThreadLogger listener;
    /**
     * volatile so that isPublishing sees updates made while handling messages.
     */
    private volatile boolean published = false;

    /**
     * Time publishing began; 0 means it never began, which rules out the automatic restart.
     */
    private long startTimeNanos = 0;

    public enum Event {
        PUBLISHED_READY,
        DISCONNECT,
    }

    public Publisher(ThreadLogger listener, StreamConfig streamConfig) throws InterruptedException {
        this.listener = listener;
        this.streamConfig = streamConfig;
        // The thread handles MSG_DEF_START at once; onEvent waits on this lock until handler is set.
        synchronized (this) {
            handler = new MessageThread("Publisher", this, true).createLogger();
        }
    }

    /**
     * Get a new output interface.
     * @param audio if we need to retrieve an audio or video packets receiver
     * @return the new interface object
     */
    public EncoderCallback getOutput(String id, boolean audio) {
        // stream exists only after PUBLISHED_READY; before that this call throws
        // NullPointerException. createOutput takes isVideo, hence the negation.
        return stream.createOutput(id, !audio);
    }

    public void close() {
        handler.endAndWait("Publisher");
    }

    @Override
    public void onMessage(String tag, Object messageType, Object... obj) {
        switch ((Event) messageType) {
            case PUBLISHED_READY:
                // The pipeline is created only here, so outputs can be requested only after
                // PUBLISHED_READY.
                stream = new EncoderPipeline(handler, streamConfig);
                stream.start(connection);

                published = true;
                listener.logEvent("Publisher", CaptureService.CaptureCommand.START_STRIMING);
                startTimeNanos = System.nanoTime();
                break;
            case DISCONNECT:
                // The pending timeout message is ignored once publishing has started, and any
                // DISCONNECT once an end has closed the connection.
                if (connection == null || published && obj != null && obj.length > 0 && obj[0].equals(timeoutException)) {
                    break;
                }
                String cause;
                // The state shows how far the session got; for example, 2 means connect succeeded
                // but no stream id arrived.
                switch (connection.getState()) {
                    case 1:
                        cause = "connection error";
                        break;
                    case 2:
                        cause = "stream creation error";
                        break;
                    case 3:
                        cause = "publishing error";
                        break;
                    case 4:
                        cause = "disconnect";
                        break;
                    default:
                        cause = "Unknown";
                        break;
                }
                // A session that lived longer than 5 seconds is restarted automatically
                if (startTimeNanos != 0 && (System.nanoTime() - startTimeNanos > 5000000000L)) {
                    // The restart runs on a separate thread after 250 ms: it shows a toast, sets
                    // the capture start flag and asks the capture service to START, while this
                    // session ends right away below.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(250);
                                App.showToast(App.getInstance().getString(StringResources.Strings.reconnecting));
                                CoreApplication.getPrefs().putBoolean(CaptureFlag.CAPTURE_START_FLAG, true);

                                listener.logEvent("Publisher", CaptureService.CaptureCommand.START);
                            } catch (Exception e) {
                            }
                        }
                    }.start();
                    handler.end("Publisher");
                    break;
                }
                // The first argument, an Exception in the DISCONNECT events sent here, becomes the
                // reported cause.
                listener.reportError("Publisher", cause, (Throwable) (obj != null ? obj[0] : obj));
                handler.end("Publisher");
                break;
        }
    }

    @Override
    public synchronized void onEvent(String tag, MessageType event, Object... args) {
        switch (event) {
            case MSG_DEF_START:
                // Without a handler the session cannot start, so the tag is reported as critical
                // and nothing connects.
                if (handler == null) {
                    listener.logCritical(tag);
                    return;
                }

                connection = new PublishClient(handler);
                connection.connect(streamConfig.getStreamName(),
                        streamConfig.getHost(),
                        streamConfig.getPort(),
                        streamConfig.getPath());
                // If publishing has started by the time this message arrives, onMessage ignores
                // it.
                handler.logEventDelayed("Publisher",
                        30000,
                        Event.DISCONNECT,
                        timeoutException = new IOException("timeout"));
                break;
            case MSG_DEF_CRITICAL_ERROR:
                // Falls through to MSG_DEF_END, so a critical error also disconnects.
                listener.logCritical(tag, args);
            case MSG_DEF_END:
                if (connection != null) {
                    connection.disconnect();
                    // Clearing connection makes later DISCONNECT messages no-ops.
                    connection = null;
                    published = false;
                }
                break;
            default:
                break;
        }
    }

    public boolean isPublishing() {
        return published;
    }
}
