// Stands in for the RTMP client library: one RTMP connection over a socket (simple handshake,
// chunk stream in both directions, queue of stream messages drained by a writer thread).
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

public class RtmpConnection {
    private static final int HANDSHAKE_SIZE = 1536;

    private int id;
    private Socket socket;
    private DataInputStream in;
    private OutputStream out;
    private final Object writeLock = new Object();
    private int inChunkSize = 128;
    private int outChunkSize = 128;
    private final Map<Integer, Chunk> chunks = new HashMap<>();
    /** Stream messages not yet written to the socket. */
    private final LinkedBlockingQueue<RtmpMessage> queue = new LinkedBlockingQueue<>();
    private volatile Thread writer;
    private volatile boolean closed;

    /** Reassembly state of one inbound chunk stream. */
    private static class Chunk {
        int length, type, streamId, timestamp, filled;
        boolean extended;
        byte[] data;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Connects, does the simple handshake (C0/C1/C2), sends Set Chunk Size, starts the writer. */
    void open(String host, int port) throws IOException {
        Socket s = new Socket();
        synchronized (this) {
            if (closed) {
                throw new SocketException("Connection closed");
            }
            socket = s;
        }
        s.connect(new InetSocketAddress(host, port), ProtocolSetup.connectTimeout);
        s.setTcpNoDelay(true);
        s.setSendBufferSize(ProtocolSetup.sendBufferSize);
        in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        out = new BufferedOutputStream(s.getOutputStream());

        // C1: time 0, zero version (asks for the simple handshake), random bytes.
        byte[] c1 = new byte[HANDSHAKE_SIZE];
        new Random().nextBytes(c1);
        Arrays.fill(c1, 0, 8, (byte) 0);
        out.write(3);
        out.write(c1);
        out.flush();
        int version = in.readUnsignedByte();
        if (version != 3) {
            throw new IOException("Unsupported RTMP version " + version);
        }
        byte[] s1 = new byte[HANDSHAKE_SIZE];
        in.readFully(s1);
        out.write(s1);  // C2 echoes S1
        out.flush();
        in.readFully(new byte[HANDSHAKE_SIZE]);  // S2

        write(0, new RawEvent((byte) 1, AutoBuffer.wrap(ByteBuffer.allocate(4).putInt(ProtocolSetup.chunkSize).array())));
        outChunkSize = ProtocolSetup.chunkSize;

        Thread t = new Thread(this::drain, "RtmpWriter-" + id);
        t.setDaemon(true);
        writer = t;
        t.start();
    }

    void enqueue(RtmpMessage message) {
        if (!closed) {
            queue.add(message);
        }
    }

    private void drain() {
        try {
            while (!closed) {
                RtmpMessage m = queue.take();
                write(m.streamId, m.getBody());
            }
        } catch (InterruptedException ignored) {
        } catch (IOException e) {
            // The reader then fails too and reports the close.
            close();
        }
    }

    /** Writes one message: a type 0 chunk, then type 3 chunks of at most the chunk size. */
    void write(int streamId, RtmpEvent event) throws IOException {
        byte[] data = event.getData();
        int type = event.getType() & 0xff;
        int timestamp = event.getTimestamp();
        boolean extended = timestamp >= 0xFFFFFF;
        // 2 protocol control, 3 commands, 4 audio, 5 data, 6 video.
        int csid = type == 8 ? 4 : type == 9 ? 6 : type == 18 || type == 15 ? 5 : type <= 6 ? 2 : 3;
        synchronized (writeLock) {
            if (out == null) {
                throw new IOException("Not connected");
            }
            out.write(csid);
            write24(extended ? 0xFFFFFF : timestamp);
            write24(data.length);
            out.write(type);
            // The message stream id is little-endian.
            out.write(streamId);
            out.write(streamId >> 8);
            out.write(streamId >> 16);
            out.write(streamId >> 24);
            if (extended) {
                write32(timestamp);
            }
            int off = 0;
            while (true) {
                int n = Math.min(outChunkSize, data.length - off);
                out.write(data, off, n);
                off += n;
                if (off >= data.length) {
                    break;
                }
                out.write(0xC0 | csid);
                if (extended) {
                    write32(timestamp);
                }
            }
            out.flush();
        }
    }

    /**
     * Reads chunks until a whole message is in. Set Chunk Size and ping requests are handled
     * here; every other message is returned with a RawEvent body.
     */
    RtmpMessage readMessage() throws IOException {
        while (true) {
            int b = in.readUnsignedByte();
            int fmt = b >> 6;
            int csid = b & 0x3f;
            if (csid == 0) {
                csid = 64 + in.readUnsignedByte();
            } else if (csid == 1) {
                csid = 64 + in.readUnsignedByte();
                csid += in.readUnsignedByte() << 8;
            }
            Chunk c = chunks.get(csid);
            if (c == null) {
                chunks.put(csid, c = new Chunk());
            }
            if (fmt < 3) {
                int ts = read24();
                if (fmt < 2) {
                    c.length = read24();
                    c.type = in.readUnsignedByte();
                }
                if (fmt == 0) {
                    c.streamId = Integer.reverseBytes(in.readInt());
                }
                c.extended = ts == 0xFFFFFF;
                if (c.extended) {
                    ts = in.readInt();
                }
                // Type 0 carries the timestamp, types 1 and 2 the delta.
                c.timestamp = fmt == 0 ? ts : c.timestamp + ts;
            } else if (c.extended) {
                in.readInt();
            }
            if (c.data == null) {
                c.data = new byte[c.length];
                c.filled = 0;
            }
            int n = Math.min(inChunkSize, c.length - c.filled);
            in.readFully(c.data, c.filled, n);
            c.filled += n;
            if (c.filled < c.length) {
                continue;
            }
            ByteBuffer body = ByteBuffer.wrap(c.data);
            c.data = null;
            if (c.type == 1) {
                inChunkSize = body.getInt() & 0x7fffffff;
            } else if (c.type == 4 && body.getShort() == 6) {
                // Ping request: answer with a ping response carrying the same time.
                write(0, new RawEvent((byte) 4, AutoBuffer.wrap(ByteBuffer.allocate(6).putShort((short) 7).putInt(body.getInt()).array())));
            } else if (c.type != 4) {
                RawEvent event = new RawEvent((byte) c.type, AutoBuffer.wrap(body.array()));
                event.setTimestamp(c.timestamp);
                RtmpMessage m = new RtmpMessage();
                m.setBody(event);
                m.streamId = c.streamId;
                return m;
            }
        }
    }

    /** Video messages (type 9) of the stream still waiting to be written. */
    public int getBufferLength(int streamId) {
        return countQueued(streamId, 9);
    }

    /** Audio messages (type 8) of the stream still waiting to be written. */
    public int getBufferTime(int streamId) {
        return countQueued(streamId, 8);
    }

    private int countQueued(int streamId, int type) {
        int n = 0;
        for (RtmpMessage m : queue) {
            if (m.streamId == streamId && m.getBody().getType() == type) {
                n++;
            }
        }
        return n;
    }

    boolean isClosed() {
        return closed;
    }

    /** Closes the socket and drops what is still queued; repeated calls do nothing. */
    public void close() {
        Socket s;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            s = socket;
        }
        queue.clear();
        Thread t = writer;
        if (t != null) {
            t.interrupt();
        }
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }

    private int read24() throws IOException {
        return (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
    }

    private void write24(int v) throws IOException {
        out.write(v >> 16);
        out.write(v >> 8);
        out.write(v);
    }

    private void write32(int v) throws IOException {
        out.write(v >> 24);
        write24(v);
    }
}
