/*
 * Drives a publishing app against the local RTMP server from PublishTestBase and breaks the link
 * in two ways: the server's control endpoint drops the publisher, or the server's worker process
 * is frozen with SIGSTOP.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.vellevia.rtmpcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A dropped connection and a stalled server while publishing. */
@RunWith(RobolectricTestRunner.class)
public class PublishRecoveryTest extends PublishTestBase {

	/** A connection dropped after more than 5 s reconnects by itself. */
	@Test
	public void droppedConnectionReconnects() throws Exception {
		launchPublishing("cam4");
		// 5500 ms keeps the connection up past 5 s before it is dropped.
		AppHost.run(5500);
		// The client id is kept so that a reconnect shows up as a new id under the same name.
		String client = between(stream("cam4"), "<client><id>", "</id>");
		http("/control/drop/publisher?app=live&name=cam4");
		assertTrue("toast", AppHost.waitFor(5000, () -> host.get().getString(R.string.reconnecting).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue("published again", AppHost.waitFor(10000, () -> {
			String s = stream("cam4");
			return s != null && !client.equals(between(s, "<client><id>", "</id>"));
		}));
		assertTrue("Stop shown", AppHost.waitFor(5000, () -> shows(R.string.stop)));
	}

	/** With the server stalled, messages queue up: the overload label shows, then video frames are dropped. */
	@Test
	public void stalledServerShowsOverloadAndDropsVideo() throws Exception {
		launchPublishing("cam6");
		String worker = between(http("/stat"), "<pid>", "</pid>");
		TextView label = host.get().findViewById(Resources2.Ids.mainErrorText);
		// The label is expected to read the overload text, CRLF, the video label and a space, then
		// a state: buffering first and later stream stopped.
		String overload = host.get().getString(R.string.network_overload) + "\r\n" + host.get().getString(R.string.video) + " ";
		String stopped = overload + host.get().getString(R.string.stream_stopped);
		// The worker's pid comes from the stat page; SIGSTOP freezes it while its socket stays
		// open.
		exec("bash", "-c", "kill -STOP " + worker);
		try {
			assertTrue("overload label", AppHost.waitFor(15000, () -> label.getText().toString().startsWith(overload + host.get().getString(R.string.buffering))));
			assertTrue("video dropped", AppHost.waitFor(20000, () -> label.getText().toString().startsWith(stopped)));
		} finally {
			// SIGCONT resumes it even after a failed assert, so later tests and stopServer can
			// still reach the server.
			exec("bash", "-c", "kill -CONT " + worker);
		}
	}
}
