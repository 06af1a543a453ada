/*
 * Runs VideoStamp against a Recorder in place of the overlay renderer and checks which texts it
 * asks for and how often it draws. Battery level and charging sign come from a battery broadcast
 * and the local address from a connectivity broadcast; then the signature, date and time follow,
 * each switched by a pref. TextDataRender's atlas is also checked at a fractional scale.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The text VideoStamp builds from battery, address, signature and time. */
@RunWith(RobolectricTestRunner.class)
public class StampTest {
	/** Records what the stamp asks to be drawn. */
	private static class Recorder implements OverlayRenderer {
		/**
		 * Each createText call appends its text, so the list also shows how many times the text
		 * was rebuilt.
		 */
		final List<String> texts = new ArrayList<String>();
		/**
		 * Counts drawOverlay calls over all frames.
		 */
		int drawn;

		public boolean prepare(float part, int width, int height) {
			return true;
		}

		public OverlayImage createText(String text, float at) {
			texts.add(text);
			// An empty image is enough, since this drawOverlay never reads it.
			return new YuvFrame(new byte[0], text.length(), (int) at);
		}

		public void drawOverlay(byte[] data, OverlayImage image) {
			drawn++;
		}

		public void release() {
		}
	}

	@Before
	public void setUp() throws Exception {
		((CoreApplication) RuntimeEnvironment.getApplication()).adjustServiceCount(true);
		// The active encoder, its format list, and camera 0's resolution and fps range are stored
		// before stamp() makes its VideoConfig.
		PrefStore prefs = CoreApplication.getPrefs();
		prefs.putString(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME, "enc");
		prefs.putJson(VideoPrefKey.VIDEO_ENCODER_LIST, new JSONObject("{encoders:[{name:enc,mime:'video/avc',formats:{'1':21}}]}"));
		prefs.putString(PrefStore.keyWithIndex(CameraKey.CAMERA__SUPPORT_RESOLUTIONS, 0), "640x480");
		prefs.putString(PrefStore.keyWithIndex(CameraKey.CAMERA__SUPPORT_FPS, 0), "15-30");
	}

	private static Recorder stamp(boolean time, boolean battery, boolean ip, String text, Intent... broadcasts) throws Exception {
		PrefStore prefs = CoreApplication.getPrefs();
		prefs.putBoolean(VideoPrefKey.VIDEO_TIME_STAMP, time);
		prefs.putBoolean(VideoPrefKey.VIDEO_BATTERY_STAMP, battery);
		prefs.putBoolean(VideoPrefKey.VIDEO_IP_STAMP, ip);
		prefs.putString(VideoPrefKey.VIDEO_STAMP, text);
		Recorder recorder = new Recorder();
		VideoStamp stamp = new VideoStamp();
		// create comes first, so the broadcasts reach a stamp that already holds its renderer.
		stamp.create(new VideoConfig(), recorder);
		for (Intent intent : broadcasts) stamp.onReceive(RuntimeEnvironment.getApplication(), intent);
		// Two frames of 640x480 NV21 (640*480*3/2 bytes) tell text made once from text made again
		// on each frame.
		stamp.draw(new byte[640 * 480 * 3 / 2]);
		stamp.draw(new byte[640 * 480 * 3 / 2]);
		stamp.release();
		return recorder;
	}

	private static Intent battery(int level, int scale, int plugged) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
	}

	@Test
	public void batteryAddressSignatureThenDateAndTime() throws Exception {
		// 45 of 50 gives 90%, and USB power puts the lightning sign in front.
		Recorder r = stamp(true, true, true, "Sign", battery(45, 50, BatteryManager.BATTERY_PLUGGED_USB),
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		String ip = NetUtil.formatHostAddress(NetUtil.findLocalAddress());
		String date = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
		String text = r.texts.get(0);
		// the time to the tens of seconds, then the rest of the seconds as their own image
		assertTrue(text, text.startsWith("\u26A190% " + ip + " Sign " + date + " ") && text.matches(".*\\d:\\d\\d:\\d"));
		assertTrue(r.texts.get(1), r.texts.get(1).matches("\\d\\.\\d\\d"));
		// Two frames with two images each, the text and the seconds, make 4 draws.
		assertEquals(4, r.drawn);
	}

	@Test
	public void withoutTimeTheTextIsMadeOnceAndDrawnEachFrame() throws Exception {
		// unplugged: no lightning sign
		assertEquals("[90% Sign]", stamp(false, true, false, "Sign", battery(45, 50, 0)).texts.toString());
		// a battery broadcast without a level shows nothing
		Recorder r = stamp(false, true, false, "", battery(-1, 50, 0));
		// A level of -1 yields no text and no draw.
		assertEquals(0, r.texts.size() + r.drawn);
		r = stamp(false, false, false, "Sign");
		// With only the signature, the text is made once and drawn on both frames.
		assertEquals("[Sign]", r.texts.toString());
		assertEquals(2, r.drawn);
	}

	@Test
	public void textAtAFractionalScaleFillsItsWholeWidth() {
		TextDataRender render = new TextDataRender();
		// 0.6 is the fractional scale; prepare has to succeed at 640x480.
		assertTrue(render.prepare(0.6f, 640, 480));
		YuvFrame frame = (YuvFrame) render.createText("W", 2f);
		// every converted atlas byte is above 0; a column left out stays 0
		for (byte b : frame.data) assertTrue(frame.width + " columns", b != 0);
	}
}
