/*
 * Builds FLV tags wrapped as RTMP messages for an AAC/AVC stream: an onMetaData script tag, the
 * AVC and AAC sequence headers, and per-frame audio and video tags. setAudioParams and
 * setVideoParams must run before the config tags, since hasAudio and hasVideo gate them and the
 * extra data fills them. All timed tags share one timestamp origin, set by the first timed call.
 * Each tag stores the size of the tag before it, chained through previousTagSize. createMessage
 * turns each tag into the RTMP event type matching its FLV data type.
 */
package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtmpTagWriter {
    private static Logger log = ClassLoggers.getLogger(RtmpTagWriter.class);

    private int videoWidth;
    private int videoHeight;
    private double frameRate;
    private int avcProfile;
    private int aacProfile;
    private int avcLevel;
    private int audioChannels;
    private double audioSampleRate;
    private byte[] videoExtraData;
    private byte[] audioExtraData;

    /**
     * Size of the last tag built, passed as the previous-tag size of the next one; createMetaData
     * restarts the chain by passing 0.
     */
    private int previousTagSize = 0;

    /**
     * Can be called before audio and video parameters were set. This will set the codec ids
     * for AAC and AVC, as well as additional metadata values when the parameters were set.
     */
    public StreamMessage createMetaData() {
        log.debug("Creating onMetaData");
        AutoBuffer buffer = AutoBuffer.allocate(1024);
        // Auto-expand lets the AMF map grow past the initial 1024 bytes.
        buffer.setAutoExpand(true);

        AmfWriter dataBuffer = new AmfWriter(buffer);
        dataBuffer.writeString("onMetaData");

        // The entries are written even when no params were set; the numeric ones are then 0.
        Map<Object, Object> props = new HashMap<>();
        props.put("width", videoWidth);
        props.put("height", videoHeight);
        props.put("videocodecid", "avc1");
        props.put("avcprofile", this.avcProfile);
        props.put("avclevel", this.avcLevel);
        props.put("videoframerate", this.frameRate);

        props.put("audiocodecid", "mp4a");
        props.put("aacaot", this.aacProfile);
        props.put("audiosamplerate", this.audioSampleRate);
        props.put("audiochannels", this.audioChannels);

        // trackinfo lists audio before video, each only when its params were set, and it stays an
        // empty list when neither was set.
        List<Map<Object, Object>> tracks = new ArrayList<>(2);
        if (hasAudio) {
            Map<Object, Object> audioTrack = new HashMap<Object, Object>(4);
            audioTrack.put("timescale", this.audioSampleRate);
            audioTrack.put("language", "und");
            List<Map<Object, Object>> sampleDescriptions = new ArrayList<>(1);
            audioTrack.put("sampledescription", sampleDescriptions);
            Map<Object, Object> desc = new HashMap<>(1);
            desc.put("sampletype", "mp4a");
            sampleDescriptions.add(desc);
            tracks.add(audioTrack);
        }
        if (hasVideo) {
            Map<Object, Object> videoTrack = new HashMap<Object, Object>(3);
            // The video track uses a fixed 90000 timescale, while the audio track uses its sample
            // rate.
            videoTrack.put("timescale", 90000.0);
            videoTrack.put("language", "und");
            List<Map<Object, Object>> sampleDescriptions = new ArrayList<>(1);
            videoTrack.put("sampledescription", sampleDescriptions);
            Map<Object, Object> desc = new HashMap<>(1);
            desc.put("sampletype", "avc1");
            sampleDescriptions.add(desc);
            tracks.add(videoTrack);
        }
        props.put("trackinfo", tracks);

        dataBuffer.writeMap(props, new AmfSerializer());
        // flip makes limit equal to the written length, which becomes the tag data size.
        buffer.flip();

        // Type 0x12 (18) is script data, sent with timestamp 0 and a previous-tag size of 0.
        MediaTag tag = new FlvTag((byte) 0x12, 0, buffer.limit(), null, 0);
        tag.setBody(buffer);
        previousTagSize = tag.getTagSize();
        return createMessage(tag);
    }

    /**
     * First byte packs frame type and codec: 0x17 is an AVC keyframe, 0x27 an AVC inter frame.
     * Second byte is the AVC packet type: 0 for the sequence header, 1 for NAL units. The sequence
     * prefix adds a zero 3-byte composition time.
     */
    public static final byte[] AVC_SEQUENCE_PREFIX = new byte[] {0x17, 0, 0, 0, 0};
    public static final byte[] AVC_KEYFRAME_PREFIX = new byte[] {0x17, 1};
    public static final byte[] AVC_INTER_FRAME_PREFIX = new byte[] {0x27, 1};

    /**
     * Builds the AVC sequence header tag; returns null when no video parameters were set.
     */
    public StreamMessage createVideoConfig(long timeUs) {
        // The timestamp is computed before the hasVideo check, so even a call that returns null
        // can set the shared origin.
        int timestamp = computeTimestamp(timeUs, true);

        if (hasVideo) {
            // 36 is only a starting size; auto-expand fits longer extra data.
            AutoBuffer buffer = AutoBuffer.allocate(AVC_SEQUENCE_PREFIX.length + 36);
            buffer.setAutoExpand(true);
            buffer.putBytes(AVC_SEQUENCE_PREFIX);
            if (videoExtraData != null) {
                buffer.putBytes(videoExtraData);
            }
            // The data size is the position before flip: the 5 prefix bytes plus the extra data
            // length.
            MediaTag tag = new FlvTag((byte) 0x09, timestamp, buffer.position(), null, previousTagSize);
            buffer.flip();
            tag.setBody(buffer);
            previousTagSize = tag.getTagSize();
            return createMessage(tag);
        }
        return null;
    }

    public StreamMessage createAudioConfig(long timeUs) {
        int timestamp = computeTimestamp(timeUs, false);

        if (hasAudio) {
            // AAC sequence header: prefix followed by the codec config.
            AutoBuffer buffer = AutoBuffer.allocate(7);
            buffer.setAutoExpand(true);
            // 0xaf is the FLV AAC audio header byte, and 0 marks an AAC sequence header.
            buffer.putBytes(new byte[] {(byte) 0xaf, 0});
            buffer.putBytes(audioExtraData);
            buffer.putByte((byte) 0x06);

            MediaTag tag = new FlvTag((byte) 0x08, timestamp, buffer.position(), null, previousTagSize);
            buffer.flip();
            tag.setBody(buffer);
            previousTagSize = tag.getTagSize();
            return createMessage(tag);
        }
        return null;
    }

    /**
     * -1 means no video tag yet, so the first video tag gets delta 0; firstTimestamp uses -1 for
     * no origin yet.
     */
    private int lastVideoTimestamp = -1;
    private long firstTimestamp = -1;

    public StreamMessage createFrameTag(ByteBuffer frameData, int frameSize, long timeUs, boolean keyFrame, boolean isVideo) {
        int timestamp = computeTimestamp(timeUs, isVideo);
        // Frames earlier than the origin are dropped by returning null, after computeTimestamp has
        // logged them.
        if (timestamp < 0) {
            return null;
        }

        final byte type = isVideo ? (byte) 9 : 8;
        ByteBuffer tag;
        // video: 5 header bytes and a 4-byte length before the frame
        tag = ByteBuffer.allocate((type == 8 ? 2 : 9) + frameSize);

        if (type == 9) {
            if (keyFrame) {
                tag.put(AVC_KEYFRAME_PREFIX);
            } else {
                tag.put(AVC_INTER_FRAME_PREFIX);
            }

            // The three composition-time bytes hold the gap since the previous video tag; for
            // example, timestamps 1000 then 1033 give delta 33, written as 00 00 21.
            int delta = 0;
            if (lastVideoTimestamp != -1) {
                delta = timestamp - lastVideoTimestamp;
            }
            tag.put((byte) ((delta >>> 16) & 0xff));
            tag.put((byte) ((delta >>> 8) & 0xff));
            tag.put((byte) (delta & 0xff));

            // A leading 0x01000000 word is dropped from the frame; otherwise the frame is read from its start.
            if (frameData.getInt() != 0x01000000) {
                // getInt moved the buffer forward 4 bytes, so this rewinds it; frames are read
                // from position 0.
                frameData.position(0);
            } else {
                // The 4 dropped bytes are replaced by the 4-byte length written below. For example,
                // frameSize 1004 gives length 1000, and 5 + 4 + 1000 = 1009 bytes.
                frameSize -= 4;
            }
            // The 4-byte length is big-endian, ByteBuffer's default order.
            tag.putInt(frameSize);

            // Only video tags update this, so audio tags never change the video delta.
            lastVideoTimestamp = timestamp;
        } else {
            // Audio: the AAC header byte, then packet type 1 for raw frame data.
            tag.put(AAC_RAW_PREFIX);
        }

        byte[] array = new byte[frameSize];
        // Reads frameSize bytes from the current position; with fewer remaining, ByteBuffer throws
        // BufferUnderflowException.
        frameData.get(array, 0, frameSize);
        tag.put(array);

        // only the bytes written: a dropped start code leaves 4 unused
        AutoBuffer data = AutoBuffer.wrap(Arrays.copyOf(tag.array(), tag.position()));
        MediaTag msg = new FlvTag(type, timestamp, data.limit(), data, previousTagSize);
        previousTagSize = msg.getTagSize();
        return createMessage(msg);
    }

    /**
     * Returns the gap from the origin divided by 1000: the callers pass the codec's presentation
     * time in microseconds, so 3,000,000 us after the origin gives 3000 ms. The first call, audio
     * or video, sets the shared origin.
     */
    private int computeTimestamp(long timeUs, boolean isVideo) {
        if (firstTimestamp == -1) {
            this.firstTimestamp = timeUs;
        }
        // For example, an origin of 1,000,000 us and a timeUs of 1,500,000 give 500.
        int timestamp = (int) ((timeUs - firstTimestamp) / 1000);
        // The value is negative only for a timeUs earlier than the origin. It is logged here and
        // the caller decides what to do.
        if (timestamp < 0) {
            ErrorLogger.logError("RTMPTags", (isVideo ? "Video" : "Audio") + " has negative timestamp " + timestamp);
        }
        return timestamp;
    }

    public static final byte[] AAC_RAW_PREFIX = new byte[] {(byte) 0xaf, 1};

    private StreamMessage createMessage(MediaTag tag) {
        int timestamp = tag.getTimestamp();

        // Create the correct Tag body type.
        RtmpEvent body;
        // FLV data types map to RTMP events: 8 audio, 9 video and 18 script notify. 15 and 20 have
        // their own events, and any other type becomes a RawEvent after a warning.
        switch (tag.getDataType()) {
            case 8:
                body = new AudioDataEvent(tag.getBody());
                break;
            case 9:
                body = new VideoDataEvent(tag.getBody());
                break;
            case 15:
                body = new StreamSendEvent(tag.getBody());
                break;
            case 18:
                body = new NotifyEvent(tag.getBody());
                break;
            case 20:
                body = new FlexMessageEvent(tag.getBody());
                break;
            default:
                log.warn("Unexpected type? {}", tag.getDataType());
                body = new RawEvent(tag.getDataType(), tag.getBody());
                break;
        }
        // The timestamp goes on the body only; the message just carries that body.
        body.setTimestamp(timestamp);

        RtmpMessage message = new RtmpMessage();
        message.setBody(body);

        return message;
    }

    private boolean hasVideo = false;
    private boolean hasAudio = false;

    public void setAudioParams(int audioChannels, int aacProfile, double audioSampleRate, byte[] audioExtraData) {
        // The flag enables createAudioConfig and the audio entry of trackinfo; the extra data is
        // copied into the AAC sequence header.
        this.hasAudio = true;
        this.audioChannels = audioChannels;
        this.aacProfile = aacProfile;
        this.audioSampleRate = audioSampleRate;
        this.audioExtraData = audioExtraData;
        Log.d("RTMPTags", "Audio params: " + audioChannels + "x" + audioSampleRate + " " + aacProfile + " " + (audioExtraData != null ? Util.toHex(audioExtraData) : "null"));
    }

    public void setVideoParams(int width, int height, int profile, int level, double frameRate, byte[] extraData) {
        // The flag enables createVideoConfig and the video entry of trackinfo; null extraData
        // leaves the AVC sequence header with only its prefix.
        this.hasVideo = true;
        this.videoWidth = width;
        this.videoHeight = height;
        this.avcProfile = profile;
        this.avcLevel = level;
        this.frameRate = frameRate;
        this.videoExtraData = extraData;
        Log.d("RTMPTags", "Video params: " + width + "x" + height + "-" + frameRate + " " + profile + ":" + level + " " + (extraData != null ? "exists" : "null"));
    }
}
