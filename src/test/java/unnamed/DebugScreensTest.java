/*
 * Robolectric tests of the tap gesture that opens the debug menu and of the three debug screens
 * for preferences, logcat and events. launch stores CORE_DEBUG and starts the app; tap sends quick
 * touch pairs to the main screen and returns whatever activity they started; open builds a debug
 * activity and keeps its controller in screen. Helpers inspect the results: logcats counts the
 * app's logcat child processes, frame advances the main looper and draws, colourAt reads a span's
 * colour, and read reads a saved file. tearDown undoes things in order: it drops the security
 * manager, destroys the screen and stops the host.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellevia.camlib.ui.debug.DebugActivity;
import com.vellevia.camlib.ui.debug.DebugEventsActivity;
import com.vellevia.camlib.ui.debug.DebugLogcatActivity;
import com.vellevia.camlib.ui.debug.DebugPreferencesActivity;
import com.vellevia.rtmpcamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The debug gesture and the debug screens (preferences, logcat, events). */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {
	AppHost host;
	ActivityController<? extends Activity> screen;
	ErrorDialogTest.ExitTrap exit;

	@After
	public void tearDown() {
		// Only preferencesListAndActions installs a security manager, and it is removed here
		// before the screen and app are torn down.
		if (exit != null) System.setSecurityManager(null);
		// screen holds only the last activity opened.
		if (screen != null) screen.pause().stop().destroy();
		if (host != null) host.stop();
	}

	static SharedPreferences prefs() {
		// The app's "pref" preferences, opened in mode 0, which is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0);
	}

	void launch(boolean debug) {
		// commit stores the flag before the app starts, so the app sees it from launch.
		prefs().edit().putBoolean(PrefKey.CORE_DEBUG.toString(), debug).commit();
		host = new AppHost().start();
		assertTrue("Start shown", AppHost.waitFor(20000, () -> host.get().findViewById(R.id.mainStart).getVisibility() == View.VISIBLE));
	}

	/** Taps the main screen count times in quick succession; returns the activity it started, or null. */
	Intent tap(int count) {
		for (int i = 0; i < count; i++) {
			// Down and up share one timestamp and the position (5,5), so each pair is an instant
			// tap.
			long now = SystemClock.uptimeMillis();
			host.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
			host.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		}
		// Returns null when the taps started no activity; reading the activity also consumes it,
		// so the next call sees only new starts.
		return shadowOf(host.get()).getNextStartedActivity();
	}

	static String component(Intent intent) {
		// Returns null for a null intent, so assertEquals and assertNull can compare the result
		// with a class name directly.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	<T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		screen = c;
		return c.get();
	}

	@Test
	public void twoTapsOpenDebugMenu() {
		launch(true);
		Intent debug = tap(2);
		assertEquals(DebugActivity.class.getName(), component(debug));
		DebugActivity menu = open(DebugActivity.class, debug);
		menu.findViewById(R.id.debugPreferences).performClick();
		// Each menu button starts its screen; the started activity is read from the menu's shadow.
		assertEquals(DebugPreferencesActivity.class.getName(), component(shadowOf(menu).getNextStartedActivity()));
		menu.findViewById(R.id.debugLogcat).performClick();
		assertEquals(DebugLogcatActivity.class.getName(), component(shadowOf(menu).getNextStartedActivity()));
		menu.findViewById(R.id.debugEvents).performClick();
		assertEquals(DebugEventsActivity.class.getName(), component(shadowOf(menu).getNextStartedActivity()));
	}

	@Test
	public void tapCountingRules() throws Exception {
		launch(false);
		// With debug off, ten taps alone open nothing.
		assertNull("debug off: ten taps alone do nothing", tap(10));
		host.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// Waiting more than a second keeps the earlier ten taps from counting towards the next
		// group.
		Thread.sleep(1100);
		assertNull("nine with volume up", tap(9));
		// Nine taps with volume up held, then a tenth, open the menu and switch debug on.
		assertEquals("the tenth", DebugActivity.class.getName(), component(tap(1)));
		assertTrue("debug switched on", prefs().getBoolean(PrefKey.CORE_DEBUG.toString(), false));
		host.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		// Debug is now on, so two taps are enough; one alone opens nothing.
		assertNull("one tap", tap(1));
		Thread.sleep(1100);
		// A tap more than a second after the last one starts the count again, so only the tap
		// after it completes a pair.
		assertNull("a slow second tap starts again", tap(1));
		assertEquals(DebugActivity.class.getName(), component(tap(1)));
	}

	@Test
	public void preferencesListAndActions() {
		// Six keys: three update signs, the debug flag and two unrelated keys, all for checking
		// the listing and the two clear actions.
		prefs().edit().clear().putString("B_KEY", "b").putInt("A_KEY", 7).putBoolean(PrefKey.CORE_DEBUG.toString(), true)
				.putString(CameraKey.CAMERA_UPDATE_SIGN.toString(), "1").putString(AudioPrefKey.AUDIO_UPDATE_SIGN.toString(), "1")
				.putString(VideoPrefKey.VIDEO_ENCODER_UPDATE_SIGN.toString(), "1").commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DebugPreferencesActivity.class);
		DebugPreferencesActivity list = open(DebugPreferencesActivity.class, intent);
		// Keys are listed in string order ('U' sorts before '_', so AUDIO_UPDATE_SIGN comes before
		// A_KEY), each with a four-digit index and a CRLF.
		assertEquals("0000 - AUDIO_UPDATE_SIGN: 1\r\n0001 - A_KEY: 7\r\n0002 - B_KEY: b\r\n0003 - CAMERA_UPDATE_SIGN: 1\r\n"
				+ "0004 - CORE_DEBUG: true\r\n0005 - VIDEO_ENCODER_UPDATE_SIGN: 1\r\n",
				((TextView) list.findViewById(R.id.debugPreferencesText)).getText().toString());
		exit = new ErrorDialogTest.ExitTrap();
		// The test later reads the exit status recorded by ExitTrap, so the off-debug action's
		// exit is caught.
		System.setSecurityManager(exit);

		list.findViewById(R.id.debugPreferencesOffDebug).performClick();
		assertFalse(prefs().getBoolean(PrefKey.CORE_DEBUG.toString(), true));
		assertTrue(list.isFinishing());
		// Turning debug off clears the flag, finishes the screen and exits with status 0.
		assertEquals(Integer.valueOf(0), exit.status);

		list = open(DebugPreferencesActivity.class, intent);
		list.findViewById(R.id.debugPreferencesClearUpdate).performClick();
		// Clearing updates removes only the three update-sign keys; the TreeSet sorts the rest for
		// a stable comparison.
		assertEquals("[A_KEY, B_KEY, CORE_DEBUG]", new java.util.TreeSet<>(prefs().getAll().keySet()).toString());

		list = open(DebugPreferencesActivity.class, intent);
		list.findViewById(R.id.debugPreferencesClear).performClick();
		assertTrue(prefs().getAll().isEmpty());
	}

	@Test
	public void logcatShowsColouredLog() throws Exception {
		launch(true);
		// An error line must show red and an info line black.
		Log.e("DebugScreensTest", "marker one");
		for (int i = 0; i < 50; i++) Log.i("DebugScreensTest", "marker two " + i);
		DebugLogcatActivity logcat = open(DebugLogcatActivity.class, new Intent(host.get(), DebugLogcatActivity.class));
		TextView text = logcat.findViewById(R.id.debugLogCatText);
		assertTrue("log shown", AppHost.waitFor(15000, () -> text.getText().toString().contains("marker two 49")));
		assertEquals(Color.RED, colourAt(text, "marker one"));
		assertEquals(Color.BLACK, colourAt(text, "marker two 0"));
		// following: new lines scroll the view down; held (the switch checked): it stays
		ScrollView scroll = logcat.findViewById(R.id.debugLogCatScroll);
		// The scroll position is taken before 50 more lines arrive.
		int at = scroll.getScrollY();
		for (int i = 0; i < 50; i++) Log.w("DebugScreensTest", "marker three " + i);
		// frame always returns true, so it only moves the screen forward a frame each time the
		// condition is polled.
		assertTrue("follows", AppHost.waitFor(15000, () -> frame(logcat) && scroll.getScrollY() > at));
		logcat.findViewById(R.id.debugLogCatShowNew).performClick();
		// Twenty frames, 400 ms, let any scroll already under way finish before the held position
		// is taken.
		for (int i = 0; i < 20; i++) frame(logcat);
		int held = scroll.getScrollY();
		for (int i = 0; i < 50; i++) Log.w("DebugScreensTest", "marker four " + i);
		assertTrue(AppHost.waitFor(15000, () -> frame(logcat) && text.getText().toString().contains("marker four 49")));
		// !frame is never true, so this just runs frames for the full 1.1 s.
		AppHost.waitFor(1100, () -> !frame(logcat));
		assertEquals("held", held, scroll.getScrollY());

		logcat.findViewById(R.id.debugLogCatClear).performClick();
		// Clear empties the view at once.
		assertEquals("", text.getText().toString());
		Log.i("DebugScreensTest", "marker five");
		logcat.findViewById(R.id.debugLogCatSaver).performClick();
		// The saver button toggles this preference, which turns the log file on and off.
		assertTrue(prefs().getBoolean(PrefKey.CORE_DEBUG_LOG_SAVER.toString(), false));
		File saved = DebugLogSaver.getLogFile();
		assertTrue("saved", AppHost.waitFor(15000, () -> read(saved).contains("marker five")));
		assertFalse("cleared before", read(saved).contains("marker one"));
		logcat.findViewById(R.id.debugLogCatSaver).performClick();
		assertFalse(prefs().getBoolean(PrefKey.CORE_DEBUG_LOG_SAVER.toString(), true));
		// Gives the saver time to stop before marker six is logged.
		AppHost.run(300);
		Log.i("DebugScreensTest", "marker six");
		AppHost.run(1000);
		assertFalse("saver stopped", read(saved).contains("marker six"));
	}

	@Test
	public void leavingLogcatEndsItsLogcat() {
		launch(true);
		open(DebugLogcatActivity.class, new Intent(host.get(), DebugLogcatActivity.class));
		assertTrue("logcat runs", AppHost.waitFor(5000, () -> logcats() > 0));
		// Destroying the logcat screen must end the logcat process it started.
		screen.pause().stop().destroy();
		screen = null;
		assertTrue("logcat ended", AppHost.waitFor(5000, () -> logcats() == 0));
	}

	/** The logcat screen's logcat processes that the app runs. */
	static long logcats() {
		// Counts the child processes whose command line contains "logcat -v long"; a process with
		// no command line counts as "".
		return ProcessHandle.current().children().filter(c -> c.info().commandLine().orElse("").contains("logcat -v long")).count();
	}

	/** One frame of the screen: 20 ms pass and it is drawn (a smooth scroll moves on each frame). */
	static boolean frame(Activity a) {
		// Advances the main looper's clock 20 ms and runs what is due.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		View v = a.getWindow().getDecorView();
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		return true;
	}

	static int colourAt(TextView text, String part) {
		Spanned s = (Spanned) text.getText();
		// Looks only at the spans over the first character of part; unless there is exactly one, 0
		// is returned, which matches neither red nor black.
		ForegroundColorSpan[] spans = s.getSpans(s.toString().indexOf(part), s.toString().indexOf(part) + 1, ForegroundColorSpan.class);
		return spans.length == 1 ? spans[0].getForegroundColor() : 0;
	}

	static String read(File f) {
		try {
			// A missing or unreadable file reads as "", so a wait on its content just keeps
			// polling.
			return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void eventsShowMessageLog() {
		launch(true);
		DebugEventsActivity events = open(DebugEventsActivity.class, new Intent(host.get(), DebugEventsActivity.class));
		TextView text = events.findViewById(R.id.debugEventLogs);
		// Each event appears as "from --> to:COMMAND" ending in CRLF; the app's start must already
		// be listed.
		assertTrue(text.getText().toString(), text.getText().toString().contains("CaptureActivity --> CaptureService:ACTIVITY_START\r\n"));
		host.get().findViewById(R.id.mainSwitch).performClick();
		// The switch click must add a new event from CaptureActivityCtrl to CaptureService.
		assertTrue(AppHost.waitFor(3000, () -> text.getText().toString().contains("CaptureActivityCtrl --> CaptureService:")));
	}
}
