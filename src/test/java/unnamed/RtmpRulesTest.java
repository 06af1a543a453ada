/*
 * Checks the rules publishing rests on against hand-built bytes. StreamConfig.parse splits an
 * address into host, port, path and stream name. RtmpTagWriter turns codec frames and codec params
 * into FLV tags and onMetaData. AmfWriter and AmfSerializer write and read AMF0 values.
 * RtmpConnection handshakes, splits outgoing messages into chunks and joins incoming chunks into
 * messages, against a server scripted on a loopback socket. Each expected value is written out
 * byte by byte, so any change in the wire format fails here.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/** The rules publishing rests on: addresses, FLV tags, AMF0 and the RTMP chunk stream. */
@RunWith(RobolectricTestRunner.class)
public class RtmpRulesTest {

	@Test
	public void parseSplitsAddresses() {
		CoreApplication app = (CoreApplication) RuntimeEnvironment.getApplication();
		// Raises the app's service count around the parse calls and lowers it in finally, so a
		// failed assertion does not leave the count raised for later tests.
		app.adjustServiceCount(true);
		try {
			// An explicit port is used, and everything after the first slash is the path,
			// sub-paths included.
			assertConfig(StreamConfig.parse("rtmp://example.com:1940/live/sub", "s"), "example.com", 1940, "live/sub");
			// The scheme matches in any case; with no port the default 1935 is used.
			assertConfig(StreamConfig.parse("RTMP://example.com/live", "s"), "example.com", 1935, "live");
			// With no slash the path is empty.
			assertConfig(StreamConfig.parse("example.com:99", "s"), "example.com", 99, "");
			// A port that is not a number falls back to 1935 instead of failing the parse.
			assertConfig(StreamConfig.parse("example.com:x/live", "s"), "example.com", 1935, "live");
			// An empty address, or an empty stream name below, gives null instead of a config.
			assertNull(StreamConfig.parse("", "s"));
			assertNull(StreamConfig.parse("rtmp://example.com/live", ""));
		} finally {
			app.adjustServiceCount(false);
		}
	}

	private static void assertConfig(StreamConfig c, String host, int port, String path) {
		// Compares one joined string, so a mismatch shows every part at once.
		assertEquals(host + ":" + port + "/" + path + " s", c.getHost() + ":" + c.getPort() + "/" + c.getPath() + " " + c.getStreamName());
	}

	/** Frames as the codec gives them (native order): video loses its start code for a length. */
	@Test
	public void frameTagsCarryFlvHeaders() {
		RtmpTagWriter w = new RtmpTagWriter();
		// The first frame's time, 1_000_000, becomes timestamp 0. After 0x17 (AVC key frame), 1
		// (NAL unit) and a zero composition time, the four-byte start code is replaced by the
		// 32-bit length 3.
		RtmpEvent key = event(w.createFrameTag(codecBuffer(0, 0, 0, 1, 0x65, 9, 8), 7, 1_000_000, true, true));
		assertTag(key, 9, 0, 0x17, 1, 0, 0, 0, 0, 0, 0, 3, 0x65, 9, 8);
		// Audio at 1_020_000 is 20 ms after the first frame; 0xaf then 1 marks a raw AAC frame.
		RtmpEvent audio = event(w.createFrameTag(codecBuffer(0x21, 0x10), 2, 1_020_000, false, false));
		assertTag(audio, 8, 20, 0xaf, 1, 0x21, 0x10);
		// no start code: the whole frame, after the gap since the last video frame
		RtmpEvent inter = event(w.createFrameTag(codecBuffer(0x41, 7, 6, 5), 4, 1_040_000, false, true));
		// 0x27 marks an AVC inter frame. The timestamp and the composition-time bytes are both 40,
		// the milliseconds from 1_000_000 to 1_040_000. The length 4 covers all four input bytes.
		assertTag(inter, 9, 40, 0x27, 1, 0, 0, 40, 0, 0, 0, 4, 0x41, 7, 6, 5);
		// stamped before the first frame
		assertNull(w.createFrameTag(codecBuffer(0x21, 0x10), 2, 999_000, false, false));
	}

	@Test
	public void configTagsFollowTheParams() {
		RtmpTagWriter w = new RtmpTagWriter();
		// Before any params are set, both config tags are null.
		assertNull(w.createVideoConfig(5000));
		assertNull(w.createAudioConfig(5000));
		w.setVideoParams(640, 480, 0x42, 0x1f, 24, new byte[] {1, 0x42, 0, 0x1f});
		w.setAudioParams(1, 1, 44100, new byte[] {0x12, 0x08});
		// 0x17 then 0 marks an AVC sequence header; the record given to setVideoParams follows
		// unchanged.
		assertTag(event(w.createVideoConfig(6000)), 9, 1, 0x17, 0, 0, 0, 0, 1, 0x42, 0, 0x1f);
		RtmpEvent audio = event(w.createAudioConfig(6000));
		assertEquals(8, audio.getType());
		// Only the first four bytes are checked: 0xaf, 0 (AAC sequence header) and the two config
		// bytes given to setAudioParams.
		assertArrayEquals(bytes(0xaf, 0, 0x12, 0x08), Arrays.copyOf(audio.getData(), 4));

		// Type 18 is an AMF0 data message: the name onMetaData, then a map built from both param
		// sets.
		RtmpEvent meta = event(w.createMetaData());
		assertEquals(18, meta.getType());
		ByteBuffer in = ByteBuffer.wrap(meta.getData());
		assertEquals("onMetaData", AmfSerializer.deserialize(in));
		Map<?, ?> props = (Map<?, ?>) AmfSerializer.deserialize(in);
		assertEquals(Arrays.asList(640, 480, "avc1", "mp4a", 44100, 1), Arrays.asList(props.get("width"), props.get("height"),
				props.get("videocodecid"), props.get("audiocodecid"), props.get("audiosamplerate"), props.get("audiochannels")));
		// trackinfo holds one entry per track, video and audio.
		assertEquals(2, ((Object[]) props.get("trackinfo")).length);
	}

	@Test
	public void amf0EncodesAndDecodes() throws IOException {
		Map<String, Object> obj = new LinkedHashMap<>();
		obj.put("app", "live");
		AutoBuffer buffer = AutoBuffer.allocate(4);
		// Starting at 4 bytes with auto-expand makes the writer grow the buffer several times
		// over.
		buffer.setAutoExpand(true);
		AmfWriter writer = new AmfWriter(buffer);
		AmfSerializer amf = new AmfSerializer();
		// Each value goes through the serializer's type dispatch; the map becomes an AMF0 object
		// and the list a strict array, while writeMap below writes the same map as an ECMA array.
		for (Object v : new Object[] {"connect", 1, null, true, obj, Arrays.asList(1.5, "a")}) amf.serialize(writer, v);
		writer.writeMap(obj, amf);
		buffer.flip();

		// The expected encoding, built by hand. writeUTF gives the same two-byte length and bytes
		// that an AMF0 string uses for ASCII text.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(2); out.writeUTF("connect");
		// The int 1 is written as an AMF0 number, an eight-byte double.
		out.write(0); out.writeDouble(1);
		out.write(5);
		out.write(1); out.write(1);
		// An object is key and value pairs ended by an empty key and the end marker 9.
		out.write(3); out.writeUTF("app"); out.write(2); out.writeUTF("live"); out.write(bytes(0, 0, 9));
		// A strict array has a 32-bit count and no end marker; the ECMA array below has a count
		// and also ends like an object.
		out.write(0x0a); out.writeInt(2); out.write(0); out.writeDouble(1.5); out.write(2); out.writeUTF("a");
		out.write(8); out.writeInt(1); out.writeUTF("app"); out.write(2); out.writeUTF("live"); out.write(bytes(0, 0, 9));
		assertArrayEquals(bytes.toByteArray(), buffer.toByteArray());

		ByteBuffer in = ByteBuffer.wrap(bytes.toByteArray());
		// Read back, the whole number comes out equal to the Integer 1, and the object as a map
		// equal to obj.
		assertEquals(Arrays.asList("connect", 1, null, true, obj), Arrays.asList(AmfSerializer.deserialize(in),
				AmfSerializer.deserialize(in), AmfSerializer.deserialize(in), AmfSerializer.deserialize(in), AmfSerializer.deserialize(in)));
		// A strict array reads back as Object[], not as the List that was written.
		assertArrayEquals(new Object[] {1.5, "a"}, (Object[]) AmfSerializer.deserialize(in));
		assertEquals(obj, AmfSerializer.deserialize(in));

		// past 65535 bytes a string is a long string (0x0C, 32-bit length)
		char[] text = new char[70000];
		Arrays.fill(text, 'x');
		AutoBuffer big = AutoBuffer.allocate(16);
		big.setAutoExpand(true);
		new AmfWriter(big).writeString(new String(text));
		big.flip();
		// 70000 is 0x00011170, so the marker 0x0c is followed by 0, 1, 0x11, 0x70.
		assertArrayEquals(bytes(0x0c, 0, 1, 0x11, 0x70), Arrays.copyOf(big.toByteArray(), 5));
		assertEquals(new String(text), AmfSerializer.deserialize(ByteBuffer.wrap(big.toByteArray())));
	}

	/** Handshake, then messages split into chunks and read back from chunks, against a scripted server. */
	@Test
	public void chunkStreamWritesAndReads() throws Exception {
		ProtocolSetup.initialize();
		// Port 0 lets the system pick a free loopback port, read back with getLocalPort.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			RtmpConnection conn = new RtmpConnection();
			// open blocks until the handshake ends, so it runs on its own thread while this thread
			// plays the server.
			Thread client = new Thread(() -> {
				try {
					conn.open("127.0.0.1", server.getLocalPort());
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			});
			client.start();
			Socket socket = server.accept();
			// A five-second read timeout turns a missing byte into a failure instead of a hang.
			socket.setSoTimeout(5000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// C0 is the version byte 3, followed by the 1536-byte C1.
			assertEquals(3, in.read());
			byte[] c1 = read(in, 1536);
			byte[] s1 = new byte[1536];
			new Random().nextBytes(s1);
			// S0, random S1, then S2 echoing C1 complete the server's side.
			out.write(3);
			out.write(s1);
			out.write(c1);
			assertArrayEquals("C2 echoes S1", s1, read(in, 1536));
			// Waits for open to return before reading what the client sends after the handshake.
			client.join(5000);
			// Set Chunk Size 4096 on chunk stream 2
			assertArrayEquals(bytes(2, 0, 0, 0, 0, 0, 4, 1, 0, 0, 0, 0, 0, 0, 0x10, 0), read(in, 16));

			// longer than a chunk: type 0 header, then a type 3 header before the rest
			byte[] video = new byte[5000];
			new Random().nextBytes(video);
			VideoDataEvent v = new VideoDataEvent(AutoBuffer.wrap(video));
			v.setTimestamp(40);
			conn.write(1, v);
			// Traced: 6 is format 0 on chunk stream 6, then timestamp 40, length 0x1388 = 5000,
			// type 9 and message stream id 1 in little-endian.
			assertArrayEquals(bytes(6, 0, 0, 40, 0, 0x13, 0x88, 9, 1, 0, 0, 0), read(in, 12));
			// The first chunk carries 4096 bytes, the chunk size announced above.
			assertArrayEquals(Arrays.copyOf(video, 4096), read(in, 4096));
			// 0xc6 is a format-3 header on stream 6, so the remaining 904 bytes reuse the first
			// header.
			assertEquals(0xc6, in.read());
			assertArrayEquals(Arrays.copyOfRange(video, 4096, 5000), read(in, 904));
			// extended timestamp
			AudioDataEvent a = new AudioDataEvent(AutoBuffer.wrap(new byte[] {7}));
			// 0x1000000 does not fit the 24-bit field, so the header carries 0xffffff and the real
			// time follows as four extra bytes.
			a.setTimestamp(0x1000000);
			conn.write(0, a);
			assertArrayEquals(bytes(4, 0xff, 0xff, 0xff, 0, 0, 1, 8, 0, 0, 0, 0, 1, 0, 0, 0, 7), read(in, 17));

			// inbound: chunk size 8, a 12-byte command in two chunks, a ping, a type 1 chunk on the same stream
			out.write(bytes(2, 0, 0, 0, 0, 0, 4, 1, 0, 0, 0, 0, 0, 0, 0, 8));
			// A 12-byte message at chunk size 8. Eight bytes follow the format-0 header, then 0xc3
			// (format 3, stream 3) carries the last four.
			out.write(bytes(3, 0, 0, 100, 0, 0, 12, 20, 1, 0, 0, 0, 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 0xc3, 'i', 'j', 'k', 'l'));
			// User control message type 4, event 6 (ping request), with value 42.
			out.write(bytes(2, 0, 0, 0, 0, 0, 6, 4, 0, 0, 0, 0, 0, 6, 0, 0, 0, 42));
			// 0x43 is format 1 on stream 3. It carries a time delta of 10, length 2 and type 20,
			// and keeps stream id 1 from the previous header, so the time is 100 + 10 = 110.
			out.write(bytes(0x43, 0, 0, 10, 0, 0, 2, 20, 'x', 'y'));
			// The chunk-size message is not returned; it has to take effect before the command's
			// chunks can be joined at 8 bytes.
			RtmpMessage m = conn.readMessage();
			assertEquals("20 100 1 abcdefghijkl", m.getBody().getType() + " " + m.getBody().getTimestamp() + " " + m.streamId + " " + new String(m.getBody().getData()));
			m = conn.readMessage();
			assertEquals("20 110 1 xy", m.getBody().getType() + " " + m.getBody().getTimestamp() + " " + m.streamId + " " + new String(m.getBody().getData()));
			// The ping is answered with event 7 (ping response) and the same value 42.
			assertArrayEquals("ping answered", bytes(2, 0, 0, 0, 0, 0, 6, 4, 0, 0, 0, 0, 0, 7, 0, 0, 0, 42), read(in, 18));
			conn.close();
			socket.close();
		}
	}

	private static RtmpEvent event(StreamMessage message) {
		return ((RtmpMessage) message).getBody();
	}

	private static void assertTag(RtmpEvent event, int type, int timestamp, int... data) {
		assertEquals(type + " " + timestamp, event.getType() + " " + event.getTimestamp());
		assertArrayEquals(bytes(data), event.getData());
	}

	private static ByteBuffer codecBuffer(int... data) {
		return ByteBuffer.wrap(bytes(data)).order(ByteOrder.nativeOrder());
	}

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		// Each value is cut to its low byte, so 0xff and -1 give the same byte.
		for (int i = 0; i < b.length; i++) b[i] = (byte) values[i];
		return b;
	}

	private static byte[] read(DataInputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		// readFully blocks until exactly n bytes arrive or the socket times out.
		in.readFully(b);
		return b;
	}
}
