package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellevia.camlib.service.ServiceEx;
import com.vellevia.camlib.ui.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the app the way Android would on Robolectric: the phone stand-in is set up, the service
 * is created when the activity binds to it, and the main looper is run in real time.
 */
public class AppHost {
	public ActivityController<CaptureActivity> activity;
	public ServiceController<ServiceEx> service;

	public AppHost start() {
		PhoneStandIn.install();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, ServiceEx.class);
		// BIND_AUTO_CREATE: the service exists once bindService hands out its binder
		service = Robolectric.buildService(ServiceEx.class, intent).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceEx.class), service.get().onBind(intent));
		activity = Robolectric.buildActivity(CaptureActivity.class).setup();
		return this;
	}

	public CaptureActivity get() {
		return activity.get();
	}

	/** Runs the main looper (and so the UI) for ms milliseconds of real time. */
	public static void run(long ms) {
		// the main looper's clock follows real time, so delayed tasks run when they are due
		long last = System.currentTimeMillis(), end = last + ms;
		do {
			try { Thread.sleep(10); } catch (InterruptedException e) { return; }
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
			last = now;
		} while (last < end);
	}

	/** Runs until the condition holds or ms pass; returns whether it holds. */
	public static boolean waitFor(long ms, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			run(20);
		}
		return true;
	}

	/** The texts of the visible views of the main screen, one "id: text" a line. */
	public String screenTexts() {
		StringBuilder out = new StringBuilder();
		collect(get().getWindow().getDecorView(), out);
		return out.toString();
	}

	private void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			String name = v.getId() > 0 ? get().getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
			out.append(name).append(": ").append(((TextView) v).getText()).append('\n');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		} else if (v.getId() > 0) {
			out.append(get().getResources().getResourceEntryName(v.getId())).append(": ").append(v.getClass().getSimpleName()).append('\n');
		}
	}

	public File screenshot(File file) throws Exception {
		View root = get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		return file;
	}

	public void stop() {
		activity.pause().stop().destroy();
		run(200);
	}
}
