// Stands in for the RTMP client library: the client side of an RTMP session (AMF0 connect,
// createStream, publish; answers routed to their callbacks; stream messages queued for sending).
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RtmpClient {
    private final ConnectionManager manager;
    private final ThreadLogger logger;
    private volatile RtmpConnection connection;
    /** Transaction id -> {method name, ResultCallback} of calls waiting for _result. */
    private final Map<Integer, Object[]> pendingCalls = new HashMap<>();
    private final Map<Integer, StreamEventHandler> streamHandlers = new HashMap<>();
    private int lastTransaction = 0;

    public RtmpClient(ConnectionManager manager, ThreadLogger logger) {
        this.manager = manager;
        this.logger = logger;
    }

    public Map<String, Object> makeConnectionParams(String host, int port, String app) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("app", app);
        params.put("type", "nonprivate");
        params.put("flashVer", ClientSetup.flashVersion);
        params.put("tcUrl", "rtmp://" + host + ":" + port + "/" + app);
        return params;
    }

    /**
     * Returns at once. A thread of its own opens the socket, sends connect and then reads until
     * the connection ends; the end, a failed open included, goes to onConnectionClosed.
     */
    public void connect(final String host, final int port, final Map<String, Object> params, final ResultCallback callback, final Object[] args) {
        final RtmpConnection conn = manager.createConnection(ClientSetup.connectionClass);
        connection = conn;
        Thread reader = new Thread("RtmpClient-" + conn.getId()) {
            @Override
            public void run() {
                try {
                    conn.open(host, port);
                    invoke(0, "connect", callback, params, args);
                    while (true) {
                        dispatch(conn.readMessage());
                    }
                } catch (Exception e) {
                    if (!conn.isClosed() && logger != null) {
                        logger.logThrowable("RtmpClient", "connection to " + host + ":" + port, e);
                    }
                } finally {
                    conn.close();
                    manager.onConnectionClosed(conn.getId());
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    public void createStream(ResultCallback callback) {
        call(0, "createStream", callback);
    }

    /** Sends publish on the stream; its onStatus events go to handler. */
    public void publish(int streamId, String name, String mode, StreamEventHandler handler) {
        synchronized (streamHandlers) {
            streamHandlers.put(streamId, handler);
        }
        call(streamId, "publish", null, name, mode);
    }

    /** Queues the message for the stream; the writer thread sends it. */
    public void send(int streamId, StreamMessage packet) {
        RtmpMessage message = (RtmpMessage) packet;
        message.streamId = streamId;
        connection.enqueue(message);
    }

    public void disconnect() {
        RtmpConnection conn = connection;
        if (conn != null) {
            conn.close();
        }
    }

    /** The connection counts what is still queued per stream. */
    public RtmpConnection getStatistics() {
        return connection;
    }

    // A call that cannot be written closes the connection, which reports the close.
    private void call(int streamId, String method, ResultCallback callback, Object... args) {
        try {
            invoke(streamId, method, callback, null, args);
        } catch (IOException e) {
            if (logger != null) {
                logger.logThrowable("RtmpClient", method, e);
            }
            connection.close();
        }
    }

    /** AMF0 command (type 20): name, transaction id, command object, arguments. */
    private void invoke(int streamId, String method, ResultCallback callback, Object command, Object[] args) throws IOException {
        int transaction = 0;
        if (callback != null) {
            synchronized (pendingCalls) {
                transaction = ++lastTransaction;
                pendingCalls.put(transaction, new Object[] {method, callback});
            }
        }
        AutoBuffer buffer = AutoBuffer.allocate(256);
        buffer.setAutoExpand(true);
        AmfWriter writer = new AmfWriter(buffer);
        AmfSerializer serializer = new AmfSerializer();
        writer.writeString(method);
        serializer.serialize(writer, transaction);
        serializer.serialize(writer, command);
        if (args != null) {
            for (Object arg : args) {
                serializer.serialize(writer, arg);
            }
        }
        buffer.flip();
        connection.write(streamId, new RawEvent((byte) 20, buffer));
    }

    /** Routes AMF0 commands: _result to the waiting callback, onStatus to the stream's handler. */
    private void dispatch(RtmpMessage message) {
        RtmpEvent body = message.getBody();
        if (body.getType() != 20) {
            return;
        }
        ByteBuffer in = ByteBuffer.wrap(body.getData());
        String name = (String) AmfSerializer.deserialize(in);
        int transaction = ((Number) AmfSerializer.deserialize(in)).intValue();
        AmfSerializer.deserialize(in);  // command object
        List<Object> args = new ArrayList<>();
        while (in.hasRemaining()) {
            args.add(AmfSerializer.deserialize(in));
        }
        try {
            if ("_result".equals(name) || "_error".equals(name)) {
                Object[] pending;
                synchronized (pendingCalls) {
                    pending = pendingCalls.remove(transaction);
                }
                if (pending == null) {
                    return;
                }
                if ("_error".equals(name)) {
                    if (logger != null) {
                        logger.logMessage("RtmpClient", pending[0] + " refused: " + args);
                    }
                    connection.close();
                    return;
                }
                ServiceCall call = new ServiceCall((String) pending[0], args.toArray());
                call.setResult(args.isEmpty() ? null : args.get(0));
                ((ResultCallback) pending[1]).onResultReceived(call);
            } else if ("onStatus".equals(name)) {
                StreamEventHandler handler;
                synchronized (streamHandlers) {
                    handler = streamHandlers.get(message.streamId);
                }
                if (handler != null) {
                    handler.onStreamEvent(new NotifyEvent(new ServiceCall(name, args.toArray())));
                }
            }
        } catch (RuntimeException e) {
            // A failing callback does not end the connection.
            if (logger != null) {
                logger.logThrowable("RtmpClient", "callback " + name, e);
            }
        }
    }
}
