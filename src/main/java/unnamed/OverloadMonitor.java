/*
 * Decides whether each encoded frame may be sent, judged by how far the publisher's buffer lags.
 * One BitrateTracker per medium counts frames per second and turns the publisher's buffer figure
 * into a delay in milliseconds. It rejects frames at its threshold: 10000 for video, 60000 for
 * audio. Each check also calls checkOverload, which at most every 500 ms builds a warning text
 * from both trackers and passes it to Counters.setLabel.
 */
package unnamed;

import android.content.res.Resources;

public class OverloadMonitor {

    public OverloadMonitor(PublishClient publisher, StreamConfig config){
        this.publisher = publisher;
        this.config = config;

        // The trackers read config in their constructors, so config must be assigned before this
        // line.
        videoStats = new BitrateTracker(config.getVideoFps(), 10000, true);
        audioStats = new BitrateTracker(50, 60000, false);

        overloadPrefix = config.getContext().getResources().getString(StringResources.Strings.network_overload);
    }

    public synchronized void checkOverload(long ts){
        // Example: with checks at 1000 and 1300 ms, the second returns at once because 300 is
        // under 500. The first call always passes, since lastCheckTime starts at 0.
        if(ts - lastCheckTime < 500)
            return;

        lastCheckTime = ts;

        // The label is updated while any tracker is overloaded, and once more afterwards when both
        // describe calls give null, which clears it with a null text. After that nothing is set
        // until an overload returns.
        if(!wasClear || videoStats.isOverloaded || audioStats.isOverloaded){
            String vStats =  videoStats.describe();
            String aStats =  audioStats.describe();

            String info = null;

            if(vStats!=null || aStats!=null){
                info = overloadPrefix + (vStats != null ? "\r\n" + vStats : "")
                        + (aStats != null ? "\r\n" + aStats : "");

                wasClear = false;
            }else
                wasClear = true;

            Counters.setLabel(info);
        }
    }

    public boolean allowsFrame(boolean isKeyFrame, boolean isVideo){
        // Video is measured by the publisher's getBufferLength and audio by its getBufferTime.
        return isVideo ? videoStats.checkBitrate(isKeyFrame, publisher.getBufferLength()) :
                audioStats.checkBitrate(isKeyFrame, publisher.getBufferTime());
    }

    private BitrateTracker videoStats;
    private BitrateTracker audioStats;

    private PublishClient publisher;
    private StreamConfig config;
    private String overloadPrefix;
    private long lastCheckTime = 0;
    private boolean wasClear = true;

    class BitrateTracker {
        public BitrateTracker(int maxBitrate, int overloadThreshold, boolean isVideo){
            this.overloadThreshold = overloadThreshold;
            this.isVideo = isVideo;

            // The texts are resolved once, from the outer monitor's config context.
            Resources res = config.getContext().getResources();
            label = res.getString(isVideo ? StringResources.Strings.video: StringResources.Strings.audio);
            stoppedText = res.getString(StringResources.Strings.stream_stopped);
            bufferingText = res.getString(StringResources.Strings.buffering);
            secText = res.getString(StringResources.Strings.sec);
        }

        public boolean checkBitrate(boolean isKeyFrame, int packLength) {
            long now = System.currentTimeMillis();

            // windowEnd is a deadline one second ahead. Once passed, the finished window's
            // count moves to prevFrameCount. After an idle gap, prevFrameCount is the last active
            // window's count, not zero.
            if (now > windowEnd) {
                prevFrameCount = frameCount;
                frameCount = 0;
                windowEnd = now + 1000;
            }

            frameCount++;

            boolean result;

            if(packLength > 0 && prevFrameCount > 0) {
                // Example: packLength 45 with prevFrameCount 30 gives 1500. Overloaded from 2000;
                // the frame is rejected at overloadThreshold or above.
                bufferDelay = packLength * 1000 / prevFrameCount;
                isOverloaded = 2000 <= bufferDelay;
                result = bufferDelay < overloadThreshold;

                if(!result){
                    // isCongested marks that frames are being rejected and changes only the text
                    // from describe, not the result. It persists until a frame passes that is a
                    // key frame for video, or any frame for audio.
                    isCongested = true;
                }
            }else{
                bufferDelay = 0;
                isOverloaded = false;
                result = true;
            }

            if(isCongested && result && (isKeyFrame||!isVideo)){
                isCongested = false;
            }

            // Every call, accepted or not, goes through the rate-limited label update.
            checkOverload(now);

            return result;
        }

        /**
         * Example: a bufferDelay of 2500 gives "25", shown as "2.5"; a single digit such as "5"
         * would give "0.5".
         */
        public String describe(){
            if(!isOverloaded)
                return null;

            if(isCongested)
                return label + " " + stoppedText;

            String s = bufferDelay / 100 + "";
            int radixPosition = s.length()-1;
            String delayText = radixPosition > 0 ? s.substring(0,radixPosition) + "." +s.charAt(radixPosition) : "0." + s;

            return label + " " + bufferingText + ": " + (delayText) + " " + secText;
        }

        // frameCount counts calls within the current second, prevFrameCount holds the previous
        // second's count, bufferDelay is the buffered amount scaled by that rate
        private int frameCount = 0, prevFrameCount = 0, bufferDelay = 0, overloadThreshold;
        private long windowEnd = 0;

        private boolean isVideo;
        private String label;
        private String stoppedText;
        private String bufferingText;
        private String secText;

        public boolean isOverloaded = false;
        private boolean isCongested = false;
    }
}
