package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellevia.rtmpcamera.App;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app's dialogs as a user would and records what reaches CaptureService: the stream
 * handler registered under "NetWork" sees every command first, so a recording one stands in.
 */
public class DialogDriver {
	/** {from, command, data} of every command CaptureService got, in order. */
	static final List<Object[]> got = Collections.synchronizedList(new ArrayList<Object[]>());

	public static class Recorder extends NetworkManager {
		@Override
		public boolean handleCommand(String tag, Object command, Object[] data) {
			got.add(new Object[]{tag, command, data});
			return super.handleCommand(tag, command, data);
		}
	}

	AppHost host;

	DialogDriver start() {
		got.clear();
		((App) RuntimeEnvironment.getApplication()).setDelegate(new App() {
			@Override
			public void onAppReady() {
				super.onAppReady();
				putMiscObject("NetWork", Recorder.class);
			}
		});
		host = new AppHost().start();
		if (!AppHost.waitFor(20000, () -> startButton().getVisibility() == View.VISIBLE)) fail("app did not start");
		return this;
	}

	View startButton() {
		return host.get().findViewById(Resources2.Ids.mainStart);
	}

	String s(int id) {
		return host.get().getString(id);
	}

	/** Runs the UI past the dialogs' 100 ms click delays and 1 s repeat guard. */
	static void settle() {
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		AppHost.run(20);
	}

	static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a main-screen button and returns the dialog it opens. */
	Dialog press(int id) {
		host.get().findViewById(id).performClick();
		settle();
		return latest();
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), text);
				if (r != null) return r;
			}
		}
		return null;
	}

	static View find(Dialog d, String text) {
		return find(d.getWindow().getDecorView(), text);
	}

	/** Opens a row of a list (ListView) or of an options page (clickable row) by its text. */
	static Dialog open(Dialog d, String text) {
		ListView lv = d.findViewById(Resources2.Ids.dialogOptionsListView);
		if (lv != null) {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				View row = lv.getAdapter().getView(i, null, lv);
				if (find(row, text) != null) {
					lv.performItemClick(row, i, i);
					settle();
					return latest();
				}
			}
			fail("no row " + text);
		}
		click(d, text);
		return latest();
	}

	/** Clicks the view showing text (or its clickable parent). */
	static void click(Dialog d, String text) {
		View v = find(d, text);
		assertNotNull("no " + text, v);
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
		settle();
	}

	/** Closes one dialog with its Back button (the parent stays). */
	void back(Dialog d) {
		click(d, s(R.string.back));
	}

	/** Closes the whole dialog stack with Close; the controls come back once the capture is ready. */
	void closeAll(Dialog d) {
		click(d, s(R.string.close));
		assertTrue("controls resumed", AppHost.waitFor(20000, () -> startButton().getVisibility() == View.VISIBLE));
	}

	/** Drags a seek bar to a position and lets go. */
	static void drag(Dialog d, int index, int to) {
		SeekBar bar = (SeekBar) bars(d.getWindow().getDecorView(), new ArrayList<View>()).get(index);
		bar.setProgress(to);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		settle();
	}

	static List<View> bars(View v, List<View> out) {
		if (v instanceof SeekBar) out.add(v);
		else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) bars(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/** Texts of the rows of a list or options page, one a line. */
	static String rows(Dialog d) {
		StringBuilder out = new StringBuilder();
		ListView lv = d.findViewById(Resources2.Ids.dialogOptionsListView);
		if (lv != null) {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) texts(lv.getAdapter().getView(i, null, lv), out);
		} else {
			texts(d.findViewById(Resources2.Ids.dialogOptionsLinearLayout), out);
		}
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
		else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * Waits until the commands the dialogs sent since the last call read "from:COMMAND[args] ..."
	 * as expected (the capture thread may still be busy restarting), then forgets them.
	 */
	static void sent(String expected) {
		AppHost.waitFor(expected.isEmpty() ? 100 : 20000, () -> commands(false).equals(expected));
		assertEquals(expected, commands(true));
	}

	private static String commands(boolean clear) {
		StringBuilder out = new StringBuilder();
		synchronized (got) {
			for (Object[] c : got) {
				if (!((String) c[0]).matches("Options.*|Dialog.*|ErrorDlg")) continue;
				out.append(c[0]).append(':').append(c[1]);
				if (c[2] != null && ((Object[]) c[2]).length > 0) out.append(Arrays.toString((Object[]) c[2]));
				out.append(' ');
			}
			if (clear) got.clear();
		}
		return out.toString().trim();
	}
}
