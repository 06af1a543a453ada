/*
 * Builds codec-config data from fixed SPS and PPS bytes and start codes, then checks that
 * H264Utils finds both units in two places: a raw output buffer that is read from its position for
 * a given length, and a MediaFormat whose csd-0 and csd-1 entries each hold one unit. Input with
 * only one unit gives an array with the other slot null, and input with neither gives null.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

/** H264Utils finds the SPS and PPS ({pps, sps}, without start codes). */
@RunWith(RobolectricTestRunner.class)
public class H264UtilsTest {
	private static final byte[] SPS = {0x67, 0x42, (byte) 0xc0, 0x1f, (byte) 0xda, 0x02, (byte) 0x80, (byte) 0xf6, (byte) 0x80};
	private static final byte[] PPS = {0x68, (byte) 0xce, 0x3c, (byte) 0x80};

	/**
	 * The parts must fit in 64 bytes together, or put throws BufferOverflowException; flip and get
	 * then copy out only the bytes written.
	 */
	private static byte[] join(byte[]... parts) {
		ByteBuffer all = ByteBuffer.allocate(64);
		for (byte[] part : parts) all.put(part);
		byte[] out = new byte[all.position()];
		all.flip();
		all.get(out);
		return out;
	}

	@Test
	public void codecConfigBufferWithBothStartCodeLengths() {
		// Four bytes before the SPS and three before the PPS, then a further unit: the PPS found
		// must end where that next start code begins. The total length is 4+9+3+4+7 = 27.
		byte[] config = join(new byte[]{0, 0, 0, 1}, SPS, new byte[]{0, 0, 1}, PPS, new byte[]{0, 0, 0, 1, 0x65, 1, 2});
		ByteBuffer buffer = ByteBuffer.allocate(100);
		buffer.put(new byte[]{9, 9});
		buffer.put(config);
		// Two stray bytes come first and the position skips them, so the extraction starts at the
		// position and reads config.length bytes from there.
		buffer.position(2);
		byte[][] found = H264Utils.extractSpsPpsFromBuffer(buffer, config.length);
		assertArrayEquals(PPS, found[0]);
		assertArrayEquals(SPS, found[1]);
		// the SPS alone, with no start code
		found = H264Utils.extractSpsPpsFromBuffer(ByteBuffer.wrap(SPS), SPS.length);
		// Bytes with no start code are taken as one unit, and only the SPS slot is filled.
		assertNull(found[0]);
		assertArrayEquals(SPS, found[1]);
		// Input with neither unit gives null rather than an array of nulls.
		assertNull(H264Utils.extractSpsPpsFromBuffer(ByteBuffer.wrap(new byte[]{0, 0, 1, 0x65, 1}), 5));
	}

	@Test
	public void outputFormatCsdBuffers() {
		MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480);
		ByteBuffer csd0 = ByteBuffer.wrap(join(new byte[]{0, 0, 0, 1}, SPS));
		// With the position at the limit the SPS is still expected, so this extraction does not go
		// by the buffer's remaining bytes.
		csd0.position(csd0.limit());
		format.setByteBuffer("csd-0", csd0);
		format.setByteBuffer("csd-1", ByteBuffer.wrap(join(new byte[]{0, 0, 0, 1}, PPS)));
		byte[][] found = H264Utils.extractSpsPpsFromFormat(format);
		assertArrayEquals(PPS, found[0]);
		assertArrayEquals(SPS, found[1]);
		// A format with no csd entries gives null.
		assertNull(H264Utils.extractSpsPpsFromFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480)));
	}
}
