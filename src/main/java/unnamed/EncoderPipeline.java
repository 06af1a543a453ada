/*
 * Connects encoder callbacks to an RTMP publisher. start() creates the tag writer, overload
 * monitor and format setter that every EncoderOutput uses through the outer instance, so it must
 * run before outputs receive callbacks. Format and codec-config callbacks feed MediaFormatSetter.
 * Output buffers are dropped until the monitor allows them and the setter is ready. After that,
 * the first frame is preceded once by metadata, video config and audio config tags, all sent
 * through the publisher.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class EncoderPipeline {

    public EncoderPipeline(ThreadLogger logger, StreamConfig config){
        this.logger = logger;
        this.config = config;
    }

    /**
     * Each call returns a new output bound to this pipeline's shared state; the lock guards only
     * the creation.
     */
    public EncoderCallback createOutput(String name, boolean isVideo){
        synchronized (lock) {
            return new EncoderOutput(isVideo);
        }
    }

    /**
     * Clearing the flags makes the next accepted frame send metadata and config tags again. A new
     * format setter means formats must be supplied again before any frame passes.
     */
    public void start(PublishClient publisher){
        this.publisher = publisher;
        started = false;
        ready = false;
        tagWriter = new RtmpTagWriter();
        overloadMonitor = new OverloadMonitor(publisher, config);
        formatSetter  = new MediaFormatSetter(logger, tagWriter, config.isAudioEnabled());
    }

    public class EncoderOutput implements EncoderCallback{
        public EncoderOutput(boolean isVideo){
            this.isVideo = isVideo;
        }

        @Override
        public void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo){
            try {
                boolean isKeyFrame = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;

                // allowsFrame runs first, so the overload monitor counts every buffer, even when
                // the setter is not ready yet and the frame is dropped.
                if (!overloadMonitor.allowsFrame(isKeyFrame, isVideo) || !formatSetter.isReady())
                    return;

                // started and ready belong to the pipeline, not to the output, so the header tags
                // go out once for the video and audio outputs together.
                if (!started && !ready) {
                    if (!ready)
                        publisher.sendPacket(tagWriter.createMetaData());

                    // A null config tag is simply not sent.
                    StreamMessage config = tagWriter.createVideoConfig(bufferInfo.presentationTimeUs);

                    if (config != null)
                        publisher.sendPacket(config);

                    if (!ready) {
                        config = tagWriter.createAudioConfig(bufferInfo.presentationTimeUs);

                        if (config != null)
                            publisher.sendPacket(config);
                    }

                    started = true;
                    ready = true;
                }

                StreamMessage frame = tagWriter.createFrameTag(buffer, bufferInfo.size,
                        bufferInfo.presentationTimeUs, isKeyFrame, isVideo);

                publisher.sendPacket(frame);
            }catch (Exception ex){
                // A failure here, such as a publisher exception, loses only this frame.
                logger.reportError("EncodersOutput", "codecConfig", ex);
            }
        }

        /**
         * These values are passed as codec name and frame rate on the next format change.
         */
        @Override
        public void onError(String codec, int code){
            codecName = codec;
            frameRate = code;
        }

        @Override
        public void onData(ByteBuffer data, int length){
            try{
                formatSetter.codecConfig(data, length, isVideo);
            }catch (Exception ex){
                logger.reportError("EncodersOutput", "codecConfig", ex);
            }
        }

        @Override
        public void onFormatChanged(MediaFormat format){
            try{
                // codecName and frameRate are the values this output last received through
                // onError.
                formatSetter.setMediaFormat(format, codecName, frameRate, isVideo);

                // audioFormat is a pipeline field, so the format stored by the audio output is
                // visible to the video output; it stays null until an audio format has arrived.
                if(isVideo) {
                    // apply the stored audio format again
                    if (audioFormat != null) {
                        formatSetter.setMediaFormat(audioFormat, null, 0, false);
                    }
                }else
                    audioFormat = format;

            }catch (Exception ex){
                logger.reportError("EncodersOutput", "setMediaFormat", ex);
            }
        }

        /**
         * Fixed per output; it selects video or audio handling in every callback.
         */
        private boolean isVideo;

        private int frameRate;
        private String codecName;
    }

    private RtmpTagWriter tagWriter;
    private MediaFormatSetter formatSetter;
    private ThreadLogger logger;
    private boolean started;
    private Object lock = new Object();
    private MediaFormat audioFormat;
    private boolean ready = false;
    private OverloadMonitor overloadMonitor;
    private PublishClient publisher;
    private StreamConfig config;
}
