/*
 * Captures the microphone and encodes it to AAC. start reads the rate and stereo choice, opens
 * AudioRecord and MediaCodec, and runs encode on its own thread. Each pass of that thread reads
 * one frame, stamps it, scales it, queues it and drains the output to EncoderCallback. update can
 * run from other threads: mute and sensitivity are volatile, and the effects change under the
 * object's lock. release clears running, waits for the thread, then frees the effects, the
 * microphone and the codec; start also calls it when it fails.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.audiofx.AudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Microphone capture and AAC encoder. A thread reads 16-bit PCM from AudioRecord, applies mute and
 * sensitivity, and feeds MediaCodec; its output goes to the streamer's audio callback.
 */
public class AudioEncoder {
    public final static String MIME = "audio/mp4a-latm";
    /**
     * In bits per second.
     */
    public final static int BIT_RATE = 64000;
    /**
     * Samples per channel in one AAC frame.
     */
    private final static int FRAME_SAMPLES = 1024;

    private final ThreadLogger logger;
    private EncoderCallback callback;
    private AudioRecord audioRecord;
    private MediaCodec codec;
    private Thread thread;
    /**
     * Cleared by release; both the read loop and drain stop on it.
     */
    private volatile boolean running = false;
    private int sampleRate;
    private int channelCount;
    private volatile boolean mute = false;
    /**
     * 50 means unity gain in applyLevel.
     */
    private volatile int sensitivity = 50;
    /**
     * Effects made on the recording session, in effectTable order; null where none was made.
     */
    private final AudioEffect[] effects = new AudioEffect[AudioEffects.effectTable.length];

    public AudioEncoder(ThreadLogger logger) {
        this.logger = logger;
    }

    /**
     * Reads the rate and stereo choice, opens the microphone and the encoder and starts the
     * thread. False means the error was reported and everything is released.
     */
    public boolean start(EncoderCallback callback) {
        try {
            this.callback = callback;
            PrefStore prefs = CoreApplication.getPrefs();
            sampleRate = prefs.getIntValue(AudioPrefKey.AUDIO_RATE, AudioEncoderTools.defaultRate);
            channelCount = prefs.getBoolean(AudioPrefKey.AUDIO_STEREO) ? 2 : 1;
            int channelConfig = channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            // Bytes in one AAC frame of 16-bit samples: 1024 × 2 × 2 = 4096 for stereo, 2048 for
            // mono.
            int frameBytes = FRAME_SAMPLES * channelCount * 2;

            int minSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            // A negative result is an error code for a rate or channel setup the device does not
            // take. For example, with minSize 3584 and mono frames of 2048 bytes, the buffer is
            // 2048 × max(4, 3584 / 2048 + 1) = 2048 × 4 = 8192 bytes.
            if (minSize <= 0) {
                throw new Exception("Audio rate not supported " + sampleRate);
            }
            // Whole AAC frames, at least four and more than the minimum.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, frameBytes * Math.max(4, minSize / frameBytes + 1));
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new Exception("AudioRecord not initialized");
            }

            MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, channelCount);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            // One frame at most, which matches what encode queues on each pass.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, frameBytes);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();

            // Done before recording starts so the effects are attached to the session, and mute
            // and level are set, before the first samples.
            update();
            audioRecord.startRecording();
            // Set before the thread starts, or encode would find it false and return at once.
            running = true;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    encode();
                }
            }, "AudioEncoder");
            thread.start();
            return true;
        } catch (Exception e) {
            logger.reportError("AudioEncoder", "start", e);
            // Frees whatever was opened before the failure; release handles each part that is
            // still null.
            release();
        }
        return false;
    }

    /**
     * Re-reads mute, sensitivity and effects; applies while running, no restart needed.
     */
    public synchronized void update() {
        try {
            PrefStore prefs = CoreApplication.getPrefs();
            mute = prefs.getBoolean(AudioPrefKey.AUDIO_MUTE);
            sensitivity = prefs.getIntValue(AudioPrefKey.AUDIO_SENSITIVITY, 50);
            // Only effects that are both chosen and supported count: AUDIO_EFFECTS 5 with support
            // 1 gives 1, the echo canceler alone.
            int enabled = prefs.getIntValue(AudioPrefKey.AUDIO_EFFECTS, 0)
                    & prefs.getIntValue(AudioPrefKey.AUDIO_EFFECTS_SUPPORT, 0);
            // Before start, or after release, only mute and sensitivity are stored.
            if (audioRecord == null) {
                return;
            }
            for (int i = 0; i < effects.length; i++) {
                boolean on = (enabled & AudioEffects.effectTable[i][0]) != 0;
                // An effect is made on first use and then only switched.
                if (on && effects[i] == null) {
                    effects[i] = AudioEffects.create(AudioEffects.effectTable[i][0], audioRecord.getAudioSessionId());
                }
                // create may return null on a device that cannot make the effect; the effect then
                // stays off, and creation is tried again on the next update that enables it.
                if (effects[i] != null) {
                    effects[i].setEnabled(on);
                }
            }
        } catch (Exception e) {
            logger.reportError("AudioEncoder", "update", e);
        }
    }

    /**
     * Stops the thread, then releases the effects, the microphone and the encoder.
     */
    public synchronized void release() {
        running = false;
        try {
            // The join is skipped when release runs on the encoder thread itself, which would
            // otherwise wait on itself; the wait is capped at 2 s.
            if (thread != null && thread != Thread.currentThread()) {
                thread.join(2000);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared, so callers can still see it.
            Thread.currentThread().interrupt();
        }
        thread = null;
        for (int i = 0; i < effects.length; i++) {
            try {
                if (effects[i] != null) {
                    effects[i].release();
                }
            } catch (Exception e) {
                logger.logThrowable("AudioEncoder", "release", e);
            }
            effects[i] = null;
        }
        try {
            if (audioRecord != null) {
                // stop is called only while recording, so a record that never started is only
                // released.
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
            }
        } catch (Exception e) {
            logger.logThrowable("AudioEncoder", "release", e);
        }
        audioRecord = null;
        try {
            if (codec != null) {
                // codec is set only after createEncoderByType succeeds, but start may have failed
                // before configure or start; any exception here is logged.
                codec.stop();
                codec.release();
            }
        } catch (Exception e) {
            logger.logThrowable("AudioEncoder", "release", e);
        }
        codec = null;
    }

    private void encode() {
        try {
            // One AAC frame of interleaved samples per read.
            short[] pcm = new short[FRAME_SAMPLES * channelCount];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long lastPts = 0;
            while (running) {
                // Returns the number of shorts read, across all channels.
                int count = audioRecord.read(pcm, 0, pcm.length);
                if (count < 0) {
                    throw new Exception("AudioRecord read " + count);
                }
                // Stamped on the clock of the video frames, at the first sample read.
                long pts = System.nanoTime() / 1000 - count / channelCount * 1000000L / sampleRate;
                // Keeps the stamps strictly increasing even if the clock and the read timing
                // overlap.
                pts = Math.max(pts, lastPts + 1);
                lastPts = pts;
                applyLevel(pcm, count);
                // Waits up to 10 ms; if no input buffer is free, this frame is dropped, but the
                // output is still drained.
                int index = codec.dequeueInputBuffer(10000);
                if (index >= 0) {
                    ByteBuffer input = codec.getInputBuffer(index);
                    input.clear();
                    // The copy is capped at the input buffer's capacity in shorts, so a larger
                    // read is cut off.
                    int n = Math.min(count, input.remaining() / 2);
                    input.order(ByteOrder.nativeOrder()).asShortBuffer().put(pcm, 0, n);
                    // The size is in bytes, two per sample.
                    codec.queueInputBuffer(index, 0, n * 2, pts, 0);
                }
                drain(info);
            }
        } catch (Exception e) {
            // An exception after running was cleared comes from release freeing the objects, so it
            // is not reported.
            if (running) {
                logger.reportError("AudioEncoder", "encode", e);
            }
        }
    }

    /**
     * Mute gives zeros; sensitivity scales the samples, 50 keeping them as recorded.
     */
    private void applyLevel(short[] pcm, int count) {
        // Mute turns into level 0, which the loop below turns into zeros.
        int level = mute ? 0 : sensitivity;
        if (level == 50) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // Level 100 doubles a sample: 20000 becomes 40000, which is clamped to 32767; level 25
            // halves it.
            int v = pcm[i] * level / 50;
            pcm[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        }
    }

    /**
     * Hands out everything the encoder has ready: the format, the codec config through onData
     * (length as second argument) and the frames.
     */
    private void drain(MediaCodec.BufferInfo info) {
        while (running) {
            // Timeout 0: this only collects output that is already ready and does not block.
            int index = codec.dequeueOutputBuffer(info, 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                callback.onFormatChanged(codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer output = codec.getOutputBuffer(index);
                // Limits the buffer to the valid bytes, from info.offset to info.offset +
                // info.size.
                output.limit(info.offset + info.size);
                output.position(info.offset);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    callback.onData(output, info.size);
                } else if (info.size > 0) {
                    callback.onOutputBuffer(output, info);
                }
                // The buffer goes back to the codec right after the callback, so callbacks must
                // finish with its content before they return.
                codec.releaseOutputBuffer(index, false);
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Only "no output ready" ends the loop; other negative codes are skipped and the
                // loop asks again.
                break;
            }
        }
    }
}
