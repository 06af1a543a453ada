package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The README's start command: runs the app for -Dseconds seconds, prints what the main screen
 * shows and saves a screenshot (target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		AppHost host = new AppHost().start();
		AppHost.run(Integer.getInteger("seconds", 10) * 1000L);
		System.out.println("---- main screen ----");
		System.out.print(host.screenTexts());
		System.out.println("---- screenshot: " + host.screenshot(new File("target/screenshot.png")).getAbsolutePath());
		host.stop();
	}
}
