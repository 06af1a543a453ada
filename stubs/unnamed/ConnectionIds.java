// Stands in for the RTMP client library: source of connection ids.
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class ConnectionIds {
    private static final AtomicInteger last = new AtomicInteger();

    public static int next() {
        return last.incrementAndGet();
    }
}
