/*
 * Takes camera preview frames on the camera callback, hands them one at a time to a worker thread,
 * and feeds them to a MediaCodec encoder. The constructor works out a centered crop or padding
 * from the preview size to the encoder size, then starts the worker. setCodec must supply the
 * codec's input buffers before any frame is handed off. onPreviewFrame and run share the
 * pendingFrame slot under this object's monitor: the callback fills it only when it is empty and
 * then notifies, and the worker clears it just before waiting. convert crops, reorders chroma and
 * applies the stamp; the worker then queues the result and returns the buffer to the camera.
 */
package unnamed;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class CameraDataConverter implements Camera.PreviewCallback, Runnable {
    /**
     * Camera preview size in pixels; rows in incoming frames are sourceWidth bytes apart.
     */
    private int sourceWidth;
    private int sourceHeight;

    /**
     * Encoder frame size; ySize and the output layout are built from it.
     */
    private int width;
    private int height;

    private ThreadLogger logger;
    private VideoStamp stamp;
    private MediaCodec codec;
    private FrameRateLimiter rateLimiter;

    private ByteBuffer[] inputBuffers = null;
    private Camera camera;

    private Thread worker;

    /**
     * Luma bytes in an encoder-sized frame (width*height); chroma starts at this index.
     */
    private int ySize = -1;
    /**
     * Consecutive null preview frames; any non-null frame resets it.
     */
    private int errorCount = 0;
    /**
     * True when the encoder takes separate chroma planes, false for interleaved pairs; set by
     * setFormat.
     */
    private boolean planarChroma;

    /**
     * Scratch space for splitting chroma, allocated on the first planar convert and reused, so
     * convert is run from one thread, the worker.
     */
    private byte[] tempBuffer = null;
    /**
     * Hand-off slot guarded by this object's monitor; once it is set, only the worker clears it.
     */
    private byte[] pendingFrame = null;

    /**
     * offsetX and offsetY mark where the crop starts in a larger source; leftSkip and topSkip are
     * padding in the output for a smaller source. On each axis at most one of the pair is
     * non-zero.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int leftSkip = 0;
    private int topSkip = 0;
    /**
     * Used only when the sizes differ; null means frames are converted in place inside the
     * camera's buffer.
     */
    private byte[] outBuffer = null;

    public CameraDataConverter(VideoConfig config, ThreadLogger logger2, int previewFormat) {
        logger = logger2;
        rateLimiter = FrameRateLimiter.create(config);
        EncoderConfig encoderConfig = config.getEncoderConfig();
        setFormat(encoderConfig.getColorFormat());
        width = encoderConfig.getWidth();
        height = encoderConfig.getHeight();
        sourceWidth = config.getCameraOptions().getPreviewWidth();
        sourceHeight = config.getCameraOptions().getPreviewHeight();
        if ((sourceWidth != width) || (sourceHeight != height)) {
            // Sized from the preview format's bits per pixel; a 12-bit format at 320x240 gives
            // 320*240*12/8 = 115200 bytes.
            outBuffer = new byte[(width * height * ImageFormat.getBitsPerPixel(previewFormat)) / 8];
            // Example: source 640x480 to target 320x240 gives offsetX 160 and offsetY 120, a
            // centered crop. Source 320x240 to target 640x480 gives -160 and -120, which become
            // leftSkip 160 and topSkip 120 with zero offsets, so the frame is padded.
            offsetX = (sourceWidth - width) / 2;
            if (offsetX < 0) {
                leftSkip = -offsetX;
                offsetX = 0;
            }
            offsetY = (sourceHeight - height) / 2;
            if (offsetY < 0) {
                topSkip = -offsetY;
                offsetY = 0;
            }
            // Pre-fills everything after the luma block with 0x80, and padded chroma bytes that
            // the copy never writes keep this value; luma padding stays zero.
            Arrays.fill(outBuffer, width * height, outBuffer.length, (byte) 0x80);
        }
        ySize = width * height;
        stamp = new VideoStamp();
        stamp.create(config, new TextDataRender());
        // The worker starts at once, but frames only reach it after setCodec.
        worker = new Thread(CameraDataConverter.this);
        worker.setName("DataConvector");
        worker.start();
    }

    /**
     * The interrupt breaks the worker out of wait() or ends its loop; failures here are logged,
     * not thrown.
     */
    public void close() {
        try {
            worker.interrupt();
            stamp.release();
        } catch (Exception e) {
            logger.logThrowable("DataConvector", "close", e);
        }
    }

    /**
     * Formats not listed leave planarChroma as it was (false by default), so they take the
     * pair-swap path.
     */
    public void setFormat(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar: {
                planarChroma = true;
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar: {
                planarChroma = false;
                break;
            }
            default:
                break;
        }
    }

    /**
     * A non-null inputBuffers is what lets onPreviewFrame hand frames to the worker; until then
     * every frame goes straight back to the camera.
     */
    public void setCodec(VideoEncoder2 encoder) {
        codec = encoder.getCodec();
        inputBuffers = codec.getInputBuffers();
    }

    /**
     * Returns either outBuffer or the input array modified in place; the result is overwritten by
     * the next call.
     */
    public byte[] convert(byte[] data) {
        byte[] output = data;
        if (outBuffer != null) {
            // Luma copy, one row of inLen bytes per output row. For 640x480 into 320x240, srcPos
            // starts at 120*640+160 = 76960, outX at 0, inLen is 320, and 240 rows are copied.
            int endRow = height - topSkip;
            int srcPos = offsetY * sourceWidth + offsetX;
            int outX = width * topSkip + leftSkip;
            int inLen = width - leftSkip * 2;
            for (int outY = topSkip; outY < endRow; outY++) {
                System.arraycopy(data, srcPos, outBuffer, outX, inLen);
                srcPos += sourceWidth;
                outX += width;
            }
            //TODO: check and OPTIMIZE THIS
            endRow /= 2;
            // Chroma rows follow the luma block; there are half as many, each sourceWidth bytes
            // wide, and the same inLen and offsetX apply. For 640x480 into 320x240, srcPos is
            // 307200+38400+160 = 345760 and 120 rows are copied.
            srcPos = (sourceHeight * sourceWidth) + (offsetY / 2 * sourceWidth) + offsetX;
            outX = (width * height) + (topSkip / 2 * width) + leftSkip;
            for (int outY = topSkip / 2; outY < endRow; outY++) {
                System.arraycopy(data, srcPos, outBuffer, outX, inLen);
                srcPos += sourceWidth;
                outX += width;
            }
            output = outBuffer;
        }
        if (!planarChroma) {
            // swaps the two bytes of every chroma pair
            int pos = ySize;
            int length = output.length;
            // Each pass swaps two pairs (four bytes), so the chroma length past ySize is taken to
            // be a multiple of four.
            while (pos < length) {
                byte b = output[pos];
                output[pos] = output[pos + 1];
                output[pos + 1] = b;
                b = output[pos + 2];
                output[pos + 2] = output[pos + 3];
                output[pos + 3] = b;
                pos += 4;
            }
        } else {
            // splits the interleaved chroma bytes into two separate planes
            if (tempBuffer == null) {
                tempBuffer = new byte[ySize / 2];
            }
            // quarter is the size of each output plane. From each interleaved pair, the first byte
            // goes to the second plane (from index quarter) and the second byte to the first. The
            // loop is unrolled by 16, 8, 4 or 1 pairs, whichever divides quarter, so lower stops
            // exactly at quarter. Example: 320x240 gives quarter 19200, divisible by 16, so 1200
            // passes.
            int quarter = ySize / 4;
            int upper = quarter;
            int src = ySize;
            if (quarter % 16 == 0) {
                int lower = 0;
                while (lower < quarter) {
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                }
            } else if (quarter % 8 == 0) {
                int lower = 0;
                while (lower < quarter) {
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                }
            } else if (quarter % 4 == 0) {
                int lower = 0;
                while (lower < quarter) {
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                }
            } else {
                int lower = 0;
                while (lower < quarter) {
                    tempBuffer[upper++] = output[src++];
                    tempBuffer[lower++] = output[src++];
                }
            }
            // Writes both planes back over the chroma region of the same array.
            System.arraycopy(tempBuffer, 0, output, ySize, ySize / 2);
        }
        // The stamp is applied last, to the final layout that goes to the encoder.
        stamp.draw(output);
        return output;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            boolean busy = false;
            if (data == null) {
                errorCount = errorCount + 1;
                // Throws only when the run of nulls reaches exactly 100, so a longer run is
                // reported once; the catch below reports it.
                if (errorCount == 100) {
                    throw new Exception("null data");
                }
            } else {
                errorCount = 0;
                Counters.addCount(2, 1);
                if (inputBuffers != null) {
                    synchronized (CameraDataConverter.this) {
                        // The frame is taken only when the worker holds none. The worker then owns
                        // the buffer and returns it, so this path skips addCallbackBuffer. When
                        // the worker is busy, the frame is dropped and its buffer is given back at
                        // once.
                        if (pendingFrame == null) {
                            this.camera = camera;
                            pendingFrame = data;
                            notify();
                        } else {
                            busy = true;
                        }
                    }
                    if (!busy)
                        return;
                }
                camera.addCallbackBuffer(data);
            }
        } catch (Exception e) {
            // Errors after close() interrupts the worker are not reported.
            if (!worker.isInterrupted()) {
                logger.reportError("DataConvector", "onPreviewFrame", e);
            }
        }
    }

    @Override
    public void run() {
        try {
            while (logger.isActive() && (!worker.isInterrupted())) {
                // wait() releases the monitor so onPreviewFrame can fill the slot, and clearing
                // first frees the slot after every frame. An interrupt from close() ends the
                // thread through the empty InterruptedException catch.
                synchronized (this) {
                    pendingFrame = null;
                    this.camera = null;
                    wait();
                }
                // Covers wakeups with no frame. Reading the slot outside the lock is stable
                // because onPreviewFrame never overwrites a non-null slot.
                if (pendingFrame != null) {
                    // Waits up to 10000 microseconds for an input buffer. A negative index means
                    // none was free: the frame is skipped but still returned to the camera.
                    int index = codec.dequeueInputBuffer(10000L);
                    // Checked again because close() may have run during the dequeue wait.
                    if (logger.isActive() && (!worker.isInterrupted())) {
                        if (index >= 0) {
                            ((Buffer) inputBuffers[index]).position(0);
                            byte[] converted = convert(pendingFrame);
                            inputBuffers[index].put(converted);
                            ((Buffer) inputBuffers[index]).position(0);
                            // The timestamp is monotonic time in microseconds, and the size is the
                            // converted length, so one input buffer must hold a whole frame.
                            codec.queueInputBuffer(index, 0, converted.length, System.nanoTime() / 1000L, 0);
                        } else {
                            logger.logMessage("DataConvector", "No buffer available");
                        }
                    }
                    // Called after each handled frame and before the buffer is returned, so any
                    // delay here also postpones the next hand-off.
                    if (rateLimiter != null) {
                        rateLimiter.throttle();
                    }
                    // Uses the camera stored with the frame; the top of the loop clears it
                    // together with the slot.
                    camera.addCallbackBuffer(pendingFrame);
                }
            }
        } catch (InterruptedException e) {

        } catch (Exception e) {
            if (logger.isActive()) {
                logger.reportError("DataConvector", "run", e);
            }
        }
    }
}
