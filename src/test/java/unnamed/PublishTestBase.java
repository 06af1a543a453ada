package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.vellevia.rtmpcamera.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The publishing tests' host: nginx with the RTMP module for the test class
 * (stubs/nginx/run-nginx.sh), the app started through AppHost, and the server's statistics.
 */
public abstract class PublishTestBase {
	static final String SCRIPT = "stubs/nginx/run-nginx.sh";
	static File dir;
	static int port, httpPort;
	AppHost host;
	Button start;

	@BeforeClass
	public static void startServer() throws Exception {
		dir = Files.createTempDirectory("nginx").toFile();
		port = freePort();
		httpPort = freePort();
		exec(SCRIPT, "" + port, "" + httpPort, dir.getPath());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		exec(SCRIPT, "stop", dir.getPath());
		try (Stream<Path> files = Files.walk(dir.toPath())) {
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	@After
	public void tearDown() {
		if (host == null) return;
		if (!host.get().isDestroyed()) host.stop();
		// ends a stream the service still publishes
		host.service.destroy();
		AppHost.run(300);
	}

	/** Starts the app and waits for Start. */
	void launch() {
		host = new AppHost().start();
		start = host.get().findViewById(Resources2.Ids.mainStart);
		assertTrue("Start shown", AppHost.waitFor(10000, () -> shows(R.string.start)));
	}

	/** Starts the app publishing to the local server under name and waits until the server has its video. */
	void launchPublishing(String name) {
		setAddress("rtmp://127.0.0.1:" + port + "/live", name);
		launch();
		start.performClick();
		assertTrue("Stop shown", AppHost.waitFor(10000, () -> shows(R.string.stop)));
		waitForStream(name, "<codec>H264</codec>");
	}

	boolean shows(int text) {
		return start.getVisibility() == View.VISIBLE && start.getText().toString().equals(host.get().getString(text));
	}

	static PrefStore prefs() {
		return new PrefStore(RuntimeEnvironment.getApplication());
	}

	static void setAddress(String url, String name) {
		prefs().putString(NetConfigKey.NET_URL, url).putString(NetConfigKey.NET_STREAM_NAME, name);
	}

	/** The server's statistics of the stream while it is published, else null. */
	static String stream(String name) {
		try {
			String s = between(http("/stat"), "<name>" + name + "</name>", "</stream>");
			return s != null && s.contains("<publishing/>") ? s : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** A number of the stream's statistics (bytes_in, width...), or -1 while it is not published. */
	static long number(String name, String tag) {
		String stat = stream(name), value = stat == null ? null : between(stat, "<" + tag + ">", "</");
		return value == null ? -1 : Long.parseLong(value);
	}

	static String waitForStream(String name, String part) {
		String[] s = new String[1];
		assertTrue(name + " published with " + part, AppHost.waitFor(10000, () -> (s[0] = stream(name)) != null && s[0].contains(part)));
		return s[0];
	}

	static String between(String text, String from, String to) {
		int a = text.indexOf(from);
		return a < 0 ? null : text.substring(a + from.length(), text.indexOf(to, a + from.length()));
	}

	static String http(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + path).openConnection();
		c.setConnectTimeout(2000);
		c.setReadTimeout(2000);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static String exec(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		assertEquals(out, 0, p.waitFor());
		return out;
	}
}
