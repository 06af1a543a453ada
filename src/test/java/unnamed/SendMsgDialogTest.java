/*
 * Drives the real message dialog through the main screen's Options and About, and checks what
 * sending does. The phrases Saver On, debug on and debug off switch boolean prefs and start no
 * activity. Other text starts a chooser for an e-mail to the support address, whose body holds the
 * text, the device model and, with the checkbox set, the saved log. The second test checks that
 * the dialog's text survives an activity recreate.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.vellevia.rtmpcamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Options, About, Send message: the debug phrases switch prefs; other text opens the e-mail. */
@RunWith(RobolectricTestRunner.class)
public class SendMsgDialogTest {
	/**
	 * Started by each test and stopped in tearDown, so a failed assertion still ends the app.
	 */
	AppHost host;

	@After
	public void tearDown() {
		if (host != null) host.stop();
	}

	/** Opens the message dialog through Options and About, and sends text. */
	void send(String text, boolean withLog) {
		host.get().findViewById(R.id.mainOptions).performClick();
		// Lets the main looper show the options dialog before it is looked up.
		AppHost.run(200);
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialogOptionsListView);
		// About is taken as the last entry of the options list.
		int about = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getAdapter().getView(about, null, list), about, about);
		// The About and message dialogs appear asynchronously, so each is waited for through a
		// view it holds.
		assertTrue("about", AppHost.waitFor(3000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogOptionsAboutSend) != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogOptionsAboutSend).performClick();
		assertTrue("message", AppHost.waitFor(3000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogSendMsgText) != null));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialogSendMsgText)).setText(text);
		((CheckBox) d.findViewById(R.id.dialogSendMsgIncludeCheckBox)).setChecked(withLog);
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		AppHost.run(200);
	}

	static boolean pref(PrefKey key) {
		// A fresh PrefStore on the application reads what the dialog stored.
		return new PrefStore(RuntimeEnvironment.getApplication()).getBoolean(key);
	}

	/** The e-mail the app asked to send, or null. */
	Intent email() {
		// getNextStartedActivity consumes the intent, so each call sees only activities started
		// since the previous call.
		Intent chooser = shadowOf(host.get()).getNextStartedActivity();
		// The app starts a chooser that wraps the send intent; null means no activity was started.
		return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void phrasesSwitchPrefsOtherTextSendsEmail() throws Exception {
		host = new AppHost().start();
		assertTrue(AppHost.waitFor(20000, () -> host.get().findViewById(R.id.mainStart).isShown()));
		File saved = DebugLogSaver.getLogFile();
		// Deleting the log file first means any DEBUG ON or DEBUG OFF found in it comes from this
		// run.
		saved.delete();

		// The saver is switched on first, so the debug lines that follow get written to the file.
		send("Saver On", true);
		assertTrue(pref(PrefKey.CORE_DEBUG_LOG_SAVER));
		send("debug on", true);
		assertTrue(pref(PrefKey.CORE_DEBUG));
		assertTrue("the saver saves the log", AppHost.waitFor(5000, () -> DebugScreensTest.read(saved).contains("DEBUG ON")));
		send("debug off", true);
		assertFalse(pref(PrefKey.CORE_DEBUG));
		assertNull("no e-mail for the phrases", email());

		// Waiting for DEBUG OFF in the file before sending makes sure the attached log already
		// holds it.
		assertTrue(AppHost.waitFor(5000, () -> DebugScreensTest.read(saved).contains("DEBUG OFF")));
		send("the picture is dark", true);
		Intent mail = email();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(host.get().getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith("the picture is dark\n\n") && body.contains(Build.MODEL));
		assertTrue("log attached", body.contains("DEBUG OFF"));

		send("no log please", false);
		body = email().getStringExtra(Intent.EXTRA_TEXT);
		// Without the checkbox, the body has the text but not the log.
		assertTrue(body.startsWith("no log please") && !body.contains("DEBUG OFF"));
	}

	@Test
	public void messageDialogComesBackAfterConfigurationChange() {
		host = new AppHost().start();
		assertTrue(AppHost.waitFor(20000, () -> host.get().findViewById(R.id.mainStart).isShown()));
		SendMsgDialog.create(host.get(), "the picture is dark");
		AppHost.run(200);
		// recreate stands in for a configuration change; the dialog has to come back with its
		// text.
		host.activity.recreate();
		AppHost.run(200);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("the picture is dark", ((EditText) d.findViewById(R.id.dialogSendMsgText)).getText().toString());
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		AppHost.run(200);
		assertTrue(email().getStringExtra(Intent.EXTRA_TEXT).startsWith("the picture is dark"));
	}
}
