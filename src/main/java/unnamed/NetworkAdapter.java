/*
 * Wraps a Publisher as an EncoderFactory: connect builds the Publisher from the stored config and
 * the given ThreadLogger, createEncoder asks it for outputs, isReady reports whether it is
 * publishing, and release detaches the logger and closes it. connect has to run first, because the
 * other three methods use the publisher and listener it stores.
 */
package unnamed;

public class NetworkAdapter implements EncoderFactory {
    private Publisher publisher;
    private StreamConfig config;
    private ThreadLogger listener;

    public NetworkAdapter(StreamConfig config) {
        this.config = config;
    }

    @Override
    public EncoderCallback createEncoder(String id, boolean audio) {
        EncoderCallback output = null;
        try {
            // Any failure, including a publisher that was never created, is reported to the
            // listener, and null is returned.
            output = publisher.getOutput(id, audio);
        } catch (Exception e) {
            listener.reportError("Network", "buildOutputInterface", e);
        }
        return output;
    }


    @Override
    public void release() {
        try {
            listener.detach();
            if (publisher != null) {
                publisher.close();
                // Cleared so that isReady returns false and a second release skips close.
                publisher = null;
            }
        } catch (Exception e) {
            listener.logThrowable("Network", "close", e);
        }
    }

    /**
     * Return whether the publisher is currently publishing.
     */
    @Override
    public boolean isReady() {
        return publisher != null && publisher.isPublishing();
    }

    public boolean connect(ThreadLogger listener) {
        this.listener = listener;
        try {
            publisher = new Publisher(listener, config);
            return true;
        } catch (Exception e) {
            listener.reportError("Network", "create", e);
        }
        return false;
    }
}
