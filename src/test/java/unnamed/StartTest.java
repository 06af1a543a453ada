/*
 * Starts the app from its manifest through AppHost and checks the main screen. Further tests check
 * that the app's state ends only after every main screen closes, and that previewing works without
 * a registered stream handler. The last compares the numeric tables in Resources2 and
 * StringResources with the generated R class, name by name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellevia.camlib.ui.CaptureActivity;
import com.vellevia.rtmpcamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The app starts from its manifest; R agrees with the code's numeric resource tables. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Stopped in tearDown, unless a test already stopped it and set it to null.
	 */
	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.stop();
	}

	@Test
	public void appStartsWithPreviewAndStart() {
		host = new AppHost().start();
		// Views are found through Resources2's numbers, so the tables are also exercised on a live
		// layout.
		final Button start = (Button) host.get().findViewById(Resources2.Ids.mainStart);
		assertTrue("Start shown", AppHost.waitFor(10000, () -> start.getVisibility() == View.VISIBLE));
		assertEquals(host.get().getString(R.string.start), start.getText().toString());
		ViewGroup container = (ViewGroup) host.get().findViewById(Resources2.Ids.mainCaptureLayout);
		// A child in the capture layout means the preview view was attached.
		assertTrue("preview attached", container.getChildCount() > 0);
		assertEquals(View.VISIBLE, host.get().findViewById(Resources2.Ids.mainOptions).getVisibility());
		assertEquals(View.VISIBLE, host.get().findViewById(Resources2.Ids.mainEffects).getVisibility());
	}

	/** A second main screen (as the notification opens one): the app's state ends when both close. */
	@Test
	public void appEndsAfterTwoScreensClose() {
		host = new AppHost().start();
		// setup takes a second CaptureActivity through create, start and resume.
		ActivityController<CaptureActivity> second = Robolectric.buildActivity(CaptureActivity.class).setup();
		// Both screens must have controls before closing, so that both are counted.
		assertTrue("both counted", AppHost.waitFor(10000, () -> host.get().getControls() != null && second.get().getControls() != null));
		host.stop();
		host = null;
		second.pause().stop().destroy();
		AppHost.run(200);
		// Only once both screens are destroyed are the prefs gone, which getPrefs shows by
		// returning null.
		assertNull(CoreApplication.getPrefs());
	}

	/** With no stream handler registered the service still previews, and ends with the screen. */
	@Test
	public void previewsWithoutStreamHandler() {
		CoreApplication app = (CoreApplication) RuntimeEnvironment.getApplication();
		// The raised service count keeps the app's state alive while the stream handler entry is
		// cleared before the host starts.
		app.adjustServiceCount(true);
		try {
			CoreApplication.putMiscObject("NetWork", null);
			host = new AppHost().start();
			ViewGroup container = (ViewGroup) host.get().findViewById(Resources2.Ids.mainCaptureLayout);
			assertTrue("preview attached", AppHost.waitFor(10000, () -> container.getChildCount() > 0));
			// The capture client is kept before stop, so its end can be polled afterwards.
			ThreadLogger capture = host.service.get().getCaptureService().getCaptureClient();
			host.stop();
			host = null;
			assertTrue("service ended", AppHost.waitFor(5000, () -> !capture.isActive()));
		} finally {
			app.adjustServiceCount(false);
		}
	}

	@Test
	public void resourceTablesMatchR() throws Exception {
		int checked = 0;
		checked += compare(Resources2.Layouts.class, R.layout.class);
		checked += compare(Resources2.Strings.class, R.string.class);
		checked += compare(Resources2.Ids.class, R.id.class);
		checked += compare(Resources2.Drawables.class, R.drawable.class);
		checked += compare(StringResources.Strings.class, R.string.class);
		// More than 100 matches shows the comparisons ran over real tables instead of passing on
		// no shared names.
		assertTrue(checked > 100);
		assertNotNull(R.string.publish_address);
	}

	/** Every name that both classes hold must have the same number; returns how many matched. */
	private static int compare(Class<?> table, Class<?> r) throws Exception {
		int n = 0;
		for (Field f : table.getFields()) {
			Field rf;
			// Names found only in the table are skipped; only names in both are compared.
			try { rf = r.getField(f.getName()); } catch (NoSuchFieldException e) { continue; }
			// getInt(null) reads the static field values of both classes.
			assertEquals(table.getName() + "." + f.getName(), rf.getInt(null), f.getInt(null));
			n++;
		}
		return n;
	}
}
