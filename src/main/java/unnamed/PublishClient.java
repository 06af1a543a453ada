/*
 * Drives one RTMP publish session through numbered states. connect sets state 1 and starts an
 * RtmpClient with this object as handler. The connect result sets 2 and requests a stream, and a
 * createStream result holding an Integer id sets 3 and publishes streamName as live. A
 * NetStream.Publish.Start event sets 4 and sends PUBLISHED_READY to the listener. Failures reach
 * the listener as DISCONNECT events carrying an exception, and sendPacket forwards media only in
 * state 4. The client obtains its connection objects through createConnection, which builds them
 * by reflection.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

public class PublishClient implements ConnectionManager, StreamEventHandler, ResultCallback {
    private static Logger log = ClassLoggers.getLogger(PublishClient.class);

    private RtmpClient client;
    private RtmpConnection connection;
    private ThreadLogger listener;
    private String streamName;
    /** Id of the RTMP stream. */
    private int streamId;

    /**
     * Session progress: 0 before connect, 1 connecting, 2 connected, 3 stream created, 4
     * publishing; Publisher turns these values into disconnect causes.
     */
    private int state;

    public PublishClient(ThreadLogger listener) {
        this.listener = listener;
        ClientSetup.initialize();
        ProtocolSetup.initialize();
    }

    public int getState() {
        return state;
    }

    @Override
    public RtmpConnection onConnectionClosed(int id) {
        // Only the connection this client created raises DISCONNECT; other ids are ignored, and
        // null is returned either way.
        if (connection.getId() == id) {
            listener.logEvent("PublishClient", Publisher.Event.DISCONNECT, new Exception("Connection closed"));
            connection.close();
        }
        return null;
    }

    @Override
    public RtmpConnection createConnection(Class<?> connClass) {
        log.debug("Creating connection, class: {}", connClass.getName());
        if (!RtmpConnection.class.isAssignableFrom(connClass)) {
            throw new IllegalArgumentException("Class was not assignable");
        }
        try {
            // Each call replaces the stored connection, which is the one onConnectionClosed
            // compares ids against.
            connection = (RtmpConnection) connClass.newInstance();
            connection.setId(ConnectionIds.next());
            log.debug("Connection id set {}", connection.getId());
            log.debug("Connection added to the map");
            return connection;
        } catch (Exception e) {
            log.error("RTMPConnection creation failed", e);
            listener.reportError("PublishClient", "RTMPConnection creation failed", e);
            throw new RuntimeException(e);
        }
    }

    public synchronized void disconnect() {
        client.disconnect();
    }

    public synchronized void connect(String streamName, String host, int port, String app) {
        this.streamName = streamName;
        state = 1;
        client = new RtmpClient(this, listener);
        Map<String, Object> params = client.makeConnectionParams(host, port, app);
        client.connect(host, port, params, this, null);
    }

    public synchronized void sendPacket(StreamMessage packet) throws IOException {
        // Packets are dropped silently before publishing starts and when they are not RtmpMessage;
        // each sent packet adds one to counter 0.
        if (packet != null && state >= 4 && packet instanceof RtmpMessage) {
            client.send(streamId, packet);
            Counters.addCount(0, 1);
        }
    }

    @Override
    public synchronized void onStreamEvent(NotifyEvent event) {
        log.info("onStreamEvent: {}", event);
        // The first call argument is expected to be a PropertyMap whose code entry names the
        // status.
        PropertyMap properties = (PropertyMap) event.getCall().getArguments()[0];
        String codeValue = (String) properties.get("code");
        if ("NetStream.Publish.Start".equals(codeValue)) {
            log.info("onStreamEvent: <:{}", codeValue);
            state = 4;
            listener.logEvent("PublishClient", Publisher.Event.PUBLISHED_READY);
        } else {
            log.warn("onStreamEvent: <:{}", codeValue);
        }
    }

    @Override
    public synchronized void onResultReceived(ServiceCall result) {
        log.info("resultReceived:> {}", result.getMethodName());
        if ("connect".equals(result.getMethodName())) {
            state = 2;
            client.createStream(this);
        } else if ("createStream".equals(result.getMethodName())) {
            Object value = result.getResult();
            // Anything other than an Integer means no stream id, so the session is reported as
            // disconnected and closed.
            if (!(value instanceof Integer)) {
                listener.logEvent("PublishClient", Publisher.Event.DISCONNECT, new Exception("Create stream error, id not found"));
                client.disconnect();
                return;
            }
            state = 3;
            streamId = (Integer) value;
            client.publish(streamId, streamName, "live", this);
        }
    }

    public int getBufferLength() {
        // Both statistics getters need connect to have run, since client is created there, and
        // read the streamId set by the createStream result.
        return client.getStatistics().getBufferLength(streamId);
    }

    public int getBufferTime() {
        return client.getStatistics().getBufferTime(streamId);
    }
}
