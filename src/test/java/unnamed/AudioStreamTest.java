/*
 * Each test starts the app through AppHost against a publishing server shared by the whole class,
 * works the options or effects dialogs by their visible texts, taps Start, then checks the
 * server's statistics, the AudioRecord the app opened and the loudest sample the AAC encoder
 * received. startApp writes the address, stream name and microphone flag before the app starts and
 * installs a microphone source that notes each AudioRecord. find and click look up a dialog by its
 * fragment tag and walk its views; stat cuts one stream's block out of the statistics. tearDown
 * stops a running stream before the activity is destroyed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.media.AudioRecord;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellevia.rtmpcamera.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.time.Duration;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sound from the app's start, published to the RTMP server (nginx, its statistics read
 * back): the microphone and its options, and the audio effects dialog while streaming.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioStreamTest {
	private AppHost host;
	/**
	 * Set by the microphone source when the app creates an AudioRecord; stays null when no
	 * microphone is opened.
	 */
	private volatile AudioRecord record;
	/**
	 * -1 until the encoder has received its first PCM block.
	 */
	private volatile int peak = -1;
	/**
	 * Milliseconds the first microphone read sleeps; the read resets it to 0.
	 */
	private volatile long micStartDelay = 0;

	@BeforeClass
	public static void startServer() throws Exception {
		PublishTestBase.startServer();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		PublishTestBase.stopServer();
	}

	@After
	public void tearDown() {
		if (host == null) return;
		StackDialog root = (StackDialog) CoreApplication.getMiscObject("RootDialog");
		if (root != null) root.dismissAll();
		// stopped first: a service that streams outlives its activity
		TextView start = (TextView) host.get().findViewById(Resources2.Ids.mainStart);
		// The Start button reads "stop" while a stream runs.
		if (host.get().getString(R.string.stop).contentEquals(start.getText())) {
			start.performClick();
			AppHost.waitFor(10000, () -> host.get().getString(R.string.start).contentEquals(start.getText()));
		}
		host.stop();
	}

	@Test
	public void microphoneOnPublishesAudioAtChosenRateAndChannels() {
		// The microphone starts off here, so the enable_mic row below turns it on.
		String stream = startApp("mic", false);
		host.get().findViewById(Resources2.Ids.mainOptions).performClick();
		click("DialogOptions", host.get().getString(R.string.audio));
		click("OptionsAudio", host.get().getString(R.string.enable_mic));
		click("OptionsAudio", host.get().getString(R.string.stereo));
		click("OptionsAudio", host.get().getString(R.string.sampling_rate));
		click("OptionsAudioRate", "32000");
		// the video is configured and its frames come before the sound: the stream waits for both
		micStartDelay = 3000;
		startStreaming();
		// the AAC config (not the FLV header's 44 kHz stereo) gives the server rate and channels
		assertTrue(stat(stream), AppHost.waitFor(15000, () -> stat(stream).contains("<audio><codec>AAC</codec>")));
		assertTrue(stat(stream), stat(stream).contains("<profile>LC</profile><channels>2</channels><sample_rate>32000</sample_rate>"));
		assertTrue(stat(stream), stat(stream).contains("<video><width>640</width><height>480</height>"));
		// The AudioRecord opened by the app has the rate and channel count chosen in the dialog.
		assertEquals(32000, record.getSampleRate());
		assertEquals(2, record.getChannelCount());
	}

	@Test
	public void microphoneOffPublishesVideoOnly() {
		// The microphone starts on here, so the enable_mic row below turns it off.
		String stream = startApp("nomic", true);
		host.get().findViewById(Resources2.Ids.mainOptions).performClick();
		click("DialogOptions", host.get().getString(R.string.audio));
		click("OptionsAudio", host.get().getString(R.string.enable_mic));
		startStreaming();
		assertTrue(stat(stream), AppHost.waitFor(15000, () -> stat(stream).contains("<codec>H264</codec>")));
		// Gives audio time to show up in the statistics if it were sent.
		AppHost.run(500);
		assertTrue(stat(stream), stat(stream).contains("<audio></audio>"));
		assertNull(record);
	}

	@Test
	public void audioEffectsDialogSetsLevelMuteAndEffectsOfTheRecording() {
		// Registered after the app starts but before streaming, so the audio encoder made for the
		// stream is this one.
		startApp("effects", true);
		// the AAC encoder notes the loudest sample of each PCM block it is given
		ShadowMediaCodec.addEncoder(AudioEncoder.MIME, new ShadowMediaCodec.CodecConfig(64 * 1024, 16 * 1024, new PhoneStandIn.AacEncoder() {
			@Override
			public void process(ByteBuffer in, ByteBuffer out) {
				// The input is read as 16-bit samples in native byte order.
				ShortBuffer pcm = in.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer();
				int max = 0;
				while (pcm.hasRemaining()) max = Math.max(max, Math.abs(pcm.get()));
				peak = max;
				super.process(in, out);
			}
		}));
		startStreaming();
		assertTrue(AppHost.waitFor(15000, () -> peak > 7000));

		host.get().findViewById(Resources2.Ids.mainEffects).performClick();
		click("DialogEffects", host.get().getString(R.string.audio_effects));
		SeekBar sensitivity = (SeekBar) find("DialogAudioEffects", v -> v instanceof SeekBar);
		for (int id : new int[] {R.string.microphone_mute, R.string.effect_echo_canceler, R.string.effect_noise_suppressor}) {
			assertNotNull(find(sensitivity.getRootView(), text(host.get().getString(id))));
		}
		// the stand-in phone has no gain control
		assertNull(find(sensitivity.getRootView(), text(host.get().getString(R.string.effect_gain_control))));

		// setProgress does not call onStopTrackingTouch, so the listener is called by hand to
		// apply the level.
		sensitivity.setProgress(25);
		shadowOf(sensitivity).getOnSeekBarChangeListener().onStopTrackingTouch(sensitivity);
		// After progress 25 the test expects the peak between 3000 and 4000, against above 7000
		// before.
		assertTrue("half level", AppHost.waitFor(5000, () -> peak > 3000 && peak <= 4000));

		click("DialogAudioEffects", host.get().getString(R.string.effect_echo_canceler));
		// Reached by reflection through the capture service's preview and its audioEncoder; index
		// 0 is checked after the echo canceler row is clicked.
		AudioEffect[] effects = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(
				host.service.get().getCaptureService(), "preview"), "audioEncoder"), "effects");
		assertTrue(AppHost.waitFor(5000, () -> effects[0] != null && effects[0].getEnabled()));
		assertTrue(effects[2] == null || !effects[2].getEnabled());

		click("DialogAudioEffects", host.get().getString(R.string.microphone_mute));
		// Mute silences the samples without turning off the echo canceler.
		assertTrue("silence", AppHost.waitFor(5000, () -> peak == 0));
		assertTrue(effects[0].getEnabled());
	}

	/** Sets the publish address and the microphone, starts the app and notes its AudioRecord. */
	private String startApp(String stream, boolean microphone) {
		// Written before AppHost.start so the app reads them on startup.
		new PrefStore(RuntimeEnvironment.getApplication()).putString(NetConfigKey.NET_URL, "rtmp://127.0.0.1:" + PublishTestBase.port + "/live")
				.putString(NetConfigKey.NET_STREAM_NAME, stream).putBoolean(AudioPrefKey.AUDIO_ENABLED, microphone);
		host = new AppHost().start();
		// Runs for each AudioRecord the app creates, so record always holds the latest one.
		ShadowAudioRecord.setSourceProvider(r -> {
			record = r;
			// a microphone that may be slow to start
			return new PhoneStandIn.Microphone(r.getSampleRate(), r.getChannelCount()) {
				@Override
				public synchronized int readInShortArray(short[] data, int offset, int size, boolean blocking) {
					try {
						// Only the first read waits, since the delay is then set to 0.
						Thread.sleep(micStartDelay);
					} catch (InterruptedException e) {
						// An interrupted read returns no samples.
						return 0;
					}
					micStartDelay = 0;
					return super.readInShortArray(data, offset, size, blocking);
				}
			};
		});
		return stream;
	}

	private void startStreaming() {
		// Open dialogs are dismissed so the Start button can be clicked.
		StackDialog root = (StackDialog) CoreApplication.getMiscObject("RootDialog");
		if (root != null) root.dismissAll();
		TextView start = (TextView) host.get().findViewById(Resources2.Ids.mainStart);
		assertTrue("Start shown", AppHost.waitFor(15000, () -> start.getVisibility() == View.VISIBLE));
		start.performClick();
	}

	/** The first view of the named dialog that matches, waiting for it to show; null if none. */
	private View find(String name, Predicate<View> match) {
		View[] found = new View[1];
		AppHost.waitFor(5000, () -> {
			// Returns false until the dialog shows and holds a match, so waitFor retries for up to
			// 5 seconds before found stays null.
			DialogFragment f = (DialogFragment) host.get().getFragmentManager().findFragmentByTag("Dialog." + name);
			return f != null && f.getDialog() != null && (found[0] = find(((AlertDialog) f.getDialog()).getWindow().getDecorView(), match)) != null;
		});
		return found[0];
	}

	private static View find(View v, Predicate<View> match) {
		// Depth first, the view itself before its children.
		if (match.test(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), match);
			if (r != null) return r;
		}
		return null;
	}

	private static Predicate<View> text(String text) {
		// isShown also requires every ancestor to be visible, so hidden rows are skipped.
		return v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText());
	}

	/** Clicks the text in the named dialog: the clickable view holding it, or its list row. */
	private void click(String name, String label) {
		View v = find(name, text(label));
		assertNotNull(label + " in " + name, v);
		// Walks up from the text to the first clickable ancestor; a list row is clicked through
		// its AdapterView at the row's position.
		for (; v != null; v = (View) v.getParent()) {
			if (v.isClickable()) {
				v.performClick();
				break;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				list.performItemClick(v, list.getPositionForView(v), 0);
				break;
			}
		}
		// rows and buttons of option dialogs act 100 ms later; the looper's clock is moved on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		// Then runs real time so the app can act on the click.
		AppHost.run(300);
	}

	/** The server's statistics of the stream, "" while it is not published. */
	private static String stat(String stream) {
		try {
			// Whitespace between tags is removed so patterns like "<audio></audio>" match however
			// the XML is laid out.
			String xml = PublishTestBase.http("/stat").replaceAll(">\\s+<", "><");
			// The lazy match stops at the first closing tag after this stream's name, leaving
			// other streams out.
			Matcher m = Pattern.compile("<stream><name>" + stream + "</name>.*?</stream>").matcher(xml);
			return m.find() ? m.group() : "";
		} catch (Exception e) {
			// A failed request reads the same as an unpublished stream.
			return "";
		}
	}
}
