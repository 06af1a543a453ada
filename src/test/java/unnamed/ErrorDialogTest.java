/*
 * Tests of the error paths of the camera app. FailingCamera can report no camera, or fire a
 * camera-server-died error on the looper that registered the callback. ExitTrap records
 * System.exit calls. The tests launch the app, start the error, press buttons on the error or
 * fatal dialog, and check the START messages in ShadowLog, the stored start flag, the exit status
 * and the local RTMP server's stream. tearDown resets the shadow's static fields and the security
 * manager, so each test starts from a working camera.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellevia.rtmpcamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;

/** Critical errors (ErrorDialog, recovery without an activity) and fatal errors (FatalDialog). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ErrorDialogTest.FailingCamera.class)
public class ErrorDialogTest {
	/** The phone's camera, plus what goes wrong on a phone: no camera at all, or its camera service dying. */
	@Implements(Camera.class)
	public static class FailingCamera extends PhoneStandIn.CameraShadow {
		/**
		 * Static so a test can set it before the app opens the camera; when true the count is 0,
		 * which brings up the fatal dialog.
		 */
		static volatile boolean none;
		/**
		 * Null until the app registers an error callback, which cameraDies waits for; running it
		 * posts CAMERA_ERROR_SERVER_DIED for that camera.
		 */
		static volatile Runnable died;
		@RealObject Camera self;

		@Implementation
		protected static int getNumberOfCameras() {
			return none ? 0 : ShadowCamera.getNumberOfCameras();
		}

		// the phone calls the error callback on the looper of the thread that set it
		@Implementation
		protected void setErrorCallback(final Camera.ErrorCallback callback) {
			// A thread without a looper falls back to the main looper.
			final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
			died = () -> handler.post(() -> callback.onError(Camera.CAMERA_ERROR_SERVER_DIED, self));
		}
	}

	/** Records System.exit instead of ending the JVM. */
	static class ExitTrap extends SecurityManager {
		/**
		 * Null until the app tries to exit.
		 */
		volatile Integer status;

		/**
		 * Allows everything, so installing the manager blocks nothing but exit.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			// Throwing is what keeps the JVM alive; the SecurityException leaves through the click
			// handler, and waitForExit catches it.
			this.status = status;
			throw new SecurityException("exit " + status);
		}
	}

	AppHost host;
	ExitTrap exit;

	@After
	public void tearDown() {
		// The statics are reset before the early return, so even a test that never launched leaves
		// no failing camera behind.
		FailingCamera.none = false;
		FailingCamera.died = null;
		if (exit != null) System.setSecurityManager(null);
		if (host == null) return;
		// After an exit the activity may already be destroyed, and stopping it again is skipped.
		if (!host.get().isDestroyed()) host.stop();
		host.service.destroy();
		// Gives the destroyed service 300 ms of UI time to finish its pending work.
		AppHost.run(300);
	}

	void launch() {
		host = new AppHost().start();
		assertTrue("Start shown", AppHost.waitFor(20000, this::startShown));
	}

	boolean startShown() {
		View start = host.get().findViewById(R.id.mainStart);
		// The button must also read Start: it shows Stop while streaming.
		return start.getVisibility() == View.VISIBLE && ((TextView) start).getText().toString().equals(host.get().getString(R.string.start));
	}

	/** The camera service dies while previewing; returns the dialog that shows it. */
	AlertDialog cameraDies() {
		assertTrue(AppHost.waitFor(5000, () -> FailingCamera.died != null));
		FailingCamera.died.run();
		assertTrue("error dialog", AppHost.waitFor(5000, () -> dialogWith(R.id.errorTextView) != null));
		AlertDialog d = dialogWith(R.id.errorTextView);
		assertEquals("CameraEx Media server died", ((TextView) d.findViewById(R.id.errorTextView)).getText().toString());
		return d;
	}

	static AlertDialog dialogWith(int id) {
		// Looks only at the latest dialog and returns it only while it is showing and holds a view
		// with that id.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(id) != null ? (AlertDialog) d : null;
	}

	/** Whether the main log has a line containing text (MessageThread logs each message as "from --> thread:command"). */
	static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg != null && item.msg.contains(text)) return true;
		}
		return false;
	}

	static boolean startFlag() {
		// A new PrefStore over the application, so the flag is read as stored.
		return new PrefStore(RuntimeEnvironment.getApplication()).getBoolean(CaptureFlag.CAPTURE_START_FLAG);
	}

	void trapExit() {
		exit = new ExitTrap();
		System.setSecurityManager(exit);
	}

	/** Runs the UI until the app asked to end (the click handlers run on the main looper). */
	void waitForExit() {
		// Runs the UI 50 ms at a time for up to 5 s, until the trap records an exit; the status
		// must be 0.
		long end = System.currentTimeMillis() + 5000;
		while (exit.status == null && System.currentTimeMillis() < end) {
			try {
				AppHost.run(50);
			} catch (SecurityException e) {
				// System.exit thrown out of a click
			}
		}
		assertEquals("app ended", Integer.valueOf(0), exit.status);
		assertTrue("activity finishing", host.get().isFinishing());
	}

	@Test
	public void tryAgainSendsStart() {
		launch();
		AlertDialog d = cameraDies();
		// The start flag is cleared when the activity is there to show the error.
		assertFalse("flag cleared with the activity there", startFlag());
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertTrue("START", AppHost.waitFor(3000, () -> logged("ErrorDlg --> CaptureService:START")));
		assertTrue("capture back", AppHost.waitFor(10000, this::startShown));
	}

	@Test
	public void countdownRetriesByItself() {
		launch();
		AlertDialog d = cameraDies();
		String tryAgain = host.get().getString(R.string.try_again);
		// The button counts down from 30; the pattern allows 30 to 28, in case a few seconds pass
		// before the check.
		assertTrue(AppHost.waitFor(3000, () -> d.getButton(Dialog.BUTTON_POSITIVE).getText().toString().matches(tryAgain + " \\((30|29|28)\\)")));
		// 30 s pass: the countdown measures from its start time
		ErrorDialog dialog = (ErrorDialog) host.get().getFragmentManager().findFragmentByTag("Dialog.ErrorDlg");
		long startTime = ReflectionHelpers.getField(dialog, "startTime");
		// Moving startTime 30000 ms back makes the countdown see 30 s as gone without waiting, so
		// the dialog sends START by itself.
		ReflectionHelpers.setField(dialog, "startTime", startTime - 30000);
		assertTrue("START", AppHost.waitFor(3000, () -> logged("ErrorDlg --> CaptureService:START")));
		assertFalse(d.isShowing());
		// the retry sets the start flag: capture comes back and goes on streaming
		assertTrue(startFlag());
		assertTrue("streaming again", AppHost.waitFor(10000, () -> logged("CaptureService --> CaptureService:START_STRIMING")));
	}

	@Test
	public void changeOptionsSendsStartWhenClosed() {
		launch();
		cameraDies().getButton(Dialog.BUTTON_NEGATIVE).performClick();
		assertTrue("options", AppHost.waitFor(3000, () -> dialogWith(R.id.dialogOptionsListView) != null));
		// Runs 200 ms to show that the options dialog alone sends no START; only its close button
		// does.
		AppHost.run(200);
		assertFalse(logged("ErrorDlg --> CaptureService:START"));
		dialogWith(R.id.dialogOptionsListView).getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertTrue("START", AppHost.waitFor(3000, () -> logged("ErrorDlg --> CaptureService:START")));
		assertTrue("capture back", AppHost.waitFor(10000, this::startShown));
	}

	@Test
	public void sendOpensMessageAndEndsApp() {
		launch();
		// Send errors opens a message dialog filled with the error text, and its negative button
		// ends the app.
		cameraDies().findViewById(R.id.errorSendErrors).performClick();
		assertTrue("message dialog", AppHost.waitFor(3000, () -> dialogWith(R.id.dialogSendMsgText) != null));
		AlertDialog msg = dialogWith(R.id.dialogSendMsgText);
		assertEquals("CameraEx Media server died", ((EditText) msg.findViewById(R.id.dialogSendMsgText)).getText().toString());
		// The trap is installed only now, so no earlier part of the test can be caught by it.
		trapExit();
		msg.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		waitForExit();
	}

	@Test
	public void fatalErrorShowsCauseAndExitEnds() {
		FailingCamera.none = true;
		host = new AppHost().start();
		assertTrue("fatal dialog", AppHost.waitFor(10000, () -> dialogWith(R.id.errorTextView) != null));
		AlertDialog d = dialogWith(R.id.errorTextView);
		// The fatal text is the message, a blank line, then the cause; errors can't be sent, so
		// that button is gone.
		assertEquals(host.get().getString(R.string.fatal_msg) + "\r\n\r\n" + host.get().getString(R.string.cause) + " " + host.get().getString(R.string.bad_camera),
				((TextView) d.findViewById(R.id.errorTextView)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.errorSendErrors).getVisibility());
		trapExit();
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitForExit();
	}

	@Test
	public void fatalDialogComesBackAfterConfigurationChange() {
		FailingCamera.none = true;
		host = new AppHost().start();
		assertTrue("fatal dialog", AppHost.waitFor(10000, () -> dialogWith(R.id.errorTextView) != null));
		host.activity.recreate();
		AppHost.run(200);
		AlertDialog d = dialogWith(R.id.errorTextView);
		// After recreate, the dialog shows only the fatal message, without the cause.
		assertEquals(host.get().getString(R.string.fatal_msg), ((TextView) d.findViewById(R.id.errorTextView)).getText().toString());
	}

	/** Streaming with the activity gone, the camera service dies; the service restarts capture and the stream. */
	@Test
	public void backgroundErrorRestartsCapture() throws Exception {
		PublishTestBase.startServer();
		try {
			// Publishes to the local test server as stream "err3"; the finally block stops the
			// server even when an assertion fails.
			PublishTestBase.setAddress("rtmp://127.0.0.1:" + PublishTestBase.port + "/live", "err3");
			launch();
			host.get().findViewById(R.id.mainStart).performClick();
			assertTrue("published", AppHost.waitFor(10000, () -> PublishTestBase.stream("err3") != null));
			// the service keeps streaming in the background once it shows Stop
			assertTrue("Stop shown", AppHost.waitFor(10000, () -> ((TextView) host.get().findViewById(R.id.mainStart)).getText().toString().equals(host.get().getString(R.string.stop))));
			// With the activity stopped, only the service keeps capture running; the log is
			// cleared so later matches come from after the error.
			host.activity.pause().stop();
			AppHost.run(500);
			ShadowLog.clear();
			FailingCamera.died.run();
			assertTrue("error reached the service", AppHost.waitFor(3000, () -> logged("CRITICAL Media server died")));
			// With no activity, the flag stays set, and the service ends the stream, sends START
			// to itself and publishes again with no dialog.
			assertTrue("flag kept", startFlag());
			assertTrue("stream ended", AppHost.waitFor(5000, () -> PublishTestBase.stream("err3") == null));
			assertTrue("START", AppHost.waitFor(15000, () -> logged("CaptureService --> CaptureService:START")));
			assertTrue("published again", AppHost.waitFor(10000, () -> PublishTestBase.stream("err3") != null));
			assertNull(dialogWith(R.id.errorTextView));
		} finally {
			PublishTestBase.stopServer();
		}
	}

	@Test
	public void formatMessageJoinsArguments() {
		// Arguments are joined as written: null entries are skipped, an exception gives its
		// toString, and a null array gives "".
		assertEquals("Publisher connection error java.io.IOException: timeout",
				DiagnosticReport.formatMessage(new Object[]{"Publisher", " connection error ", new java.io.IOException("timeout")}));
		assertEquals("handleMessage x", DiagnosticReport.formatMessage(new Object[]{null, "handleMessage ", "x", null}));
		assertEquals("", DiagnosticReport.formatMessage(null));
	}
}
