package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The GL capture worker's commands, as far as this host runs GL (it draws nothing). */
@RunWith(RobolectricTestRunner.class)
public class GlWorkerTest {
	/** A thread's inbox: what it was sent, command and arguments. */
	static class Inbox implements MessageListener {
		final BlockingQueue<Object[]> got = new LinkedBlockingQueue<>();
		public void onMessage(String tag, Object command, Object... args) { got.add(new Object[]{command, args}); }
		public void onEvent(String tag, MessageType type, Object... args) { if (type == MessageType.MSG_DEF_CRITICAL_ERROR) got.add(new Object[]{type, args}); }

		/** The arguments of the next command of this kind; fails after 5 s. */
		Object[] next(Object command) throws InterruptedException {
			long end = System.currentTimeMillis() + 5000;
			for (Object[] m; (m = got.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; )
				if (m[0] == command) return (Object[]) m[1];
			throw new AssertionError("no " + command);
		}

		boolean has(Object command) {
			for (Object[] m : got) if (m[0] == command) return true;
			return false;
		}
	}

	/** The streamer's video callback: the encoder first tells it the codec and frame rate. */
	static class Callback implements EncoderCallback {
		final BlockingQueue<String> told = new LinkedBlockingQueue<>();
		public void onFormatChanged(MediaFormat format) {}
		public void onError(String name, int value) { told.add(name + " " + value); }
		public void onData(ByteBuffer data, int size) {}
		public void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {}
	}

	private final Inbox service = new Inbox();
	private ThreadLogger serviceThread;
	private PrefStore prefs;

	@Before
	public void setUp() throws Exception {
		PhoneStandIn.install();
		((CoreApplication) RuntimeEnvironment.getApplication()).adjustServiceCount(true);
		prefs = CoreApplication.getPrefs();
		serviceThread = new MessageThread("Service", service, true).createLogger();
		// the app's probes, then the GL method chosen as the options do
		assertTrue(CameraTools.initConfig(serviceThread, "sign", prefs) && VideoEncoderTools.initConfig(serviceThread, "sign", prefs));
		prefs.putInt(VideoPrefKey.VIDEO_CAPTURE_METHOD, 0);
		VideoTools.updateCaptureMethod(0);
	}

	@After
	public void tearDown() {
		serviceThread.end("test");
		((CoreApplication) RuntimeEnvironment.getApplication()).adjustServiceCount(false);
	}

	private static EGLContext context(long handle) {
		return ReflectionHelpers.callConstructor(EGLContext.class, ReflectionHelpers.ClassParameter.from(long.class, handle));
	}

	@Test
	public void commands() throws Exception {
		Inbox view = new Inbox(), view2 = new Inbox();
		ThreadLogger render = new MessageThread("Render", view, true).createLogger();
		ThreadLogger render2 = new MessageThread("Render2", view2, true).createLogger();
		VideoConfig config = new VideoConfig();
		VideoEncoder2 encoder = new VideoEncoder2(config, serviceThread);
		ThreadLogger worker = new CaptureWorker(encoder, config, serviceThread).createLogger();
		try {
			// the view's surface: the encoder is set up, the camera previews into the texture
			EGLContext shared = context(5);
			worker.logEvent("test", CaptureWorker.WorkerCommand.INIT_WINDOW_SURFACE, new InitMessage(render, shared));
			service.next(CaptureService.CaptureCommand.READY_TO_STRIMING);
			assertTrue(encoder.isCodecReady());
			// each camera frame: texture, view matrix, the shared context, texture matrix
			Object[] frame = view.next(EglRenderView.RenderCommand.UPDATE_SURFACE);
			assertEquals(4, frame.length);
			assertEquals(16, ((float[]) frame[1]).length);
			assertEquals(shared, frame[2]);
			assertEquals(16, ((float[]) frame[3]).length);

			// the empty message (no activity) leaves the built path as it is
			worker.logEvent("test", CaptureWorker.WorkerCommand.INIT_WINDOW_SURFACE, new InitMessage());
			// the first start gives the encoder its callback, a repeated one changes nothing
			Callback callback = new Callback(), other = new Callback();
			worker.logEvent("test", CaptureWorker.WorkerCommand.START_ENCODING, callback);
			worker.logEvent("test", CaptureWorker.WorkerCommand.START_ENCODING, other);
			assertEquals(PhoneStandIn.SURFACE_VIDEO_ENCODER + " 24", callback.told.poll(5, TimeUnit.SECONDS));
			assertFalse(service.has(CaptureService.CaptureCommand.READY_TO_STRIMING));
			assertTrue(other.told.isEmpty());
			view.got.clear();
			// frames now also go into the encoder
			view.next(EglRenderView.RenderCommand.UPDATE_SURFACE);

			// UPDATE_VIDEO reads the effects again
			prefs.putInt(VideoPrefKey.VIDEO_EFFECT_SATURATION, 100);
			worker.logEvent("test", CaptureWorker.WorkerCommand.UPDATE_VIDEO);
			assertTrue(AppHost.waitFor(5000, () -> TextureProgram.effects[TextureProgram.SATURATION] == 2));
			// a camera reopen while encoding: the new camera feeds the texture, the service hears
			// the capture is ready again
			worker.logEvent("test", CaptureWorker.WorkerCommand.UPDATE_CAMERA);
			service.next(CaptureService.CaptureCommand.READY_TO_STRIMING);
			view.got.clear();
			view.next(EglRenderView.RenderCommand.UPDATE_SURFACE);

			// a new view with a new context: built again to share with it, frames go to it
			EGLContext shared2 = context(7);
			worker.logEvent("test", CaptureWorker.WorkerCommand.INIT_WINDOW_SURFACE, new InitMessage(render2, shared2));
			service.next(CaptureService.CaptureCommand.READY_TO_STRIMING);
			assertEquals(shared2, view2.next(EglRenderView.RenderCommand.UPDATE_SURFACE)[2]);
			assertFalse(service.has(MessageType.MSG_DEF_CRITICAL_ERROR));
		} finally {
			// the end waits for the worker to release the camera and the encoder
			worker.endAndWait("test");
			render.end("test");
			render2.end("test");
		}
		assertFalse(encoder.isCodecReady());
	}

	@Test
	public void anEncoderThatRefusesTheFormatIsReportedAndNoPreviewStarts() throws Exception {
		// larger than the encoder takes
		prefs.putString(VideoPrefKey.VIDEO_ACTIVE_RESOLUTION, "1920x1080");
		VideoConfig config = new VideoConfig();
		ThreadLogger worker = new CaptureWorker(new VideoEncoder2(config, serviceThread), config, serviceThread).createLogger();
		worker.logEvent("test", CaptureWorker.WorkerCommand.INIT_WINDOW_SURFACE, new InitMessage());
		assertNotNull(service.next(MessageType.MSG_DEF_CRITICAL_ERROR));
		worker.endAndWait("test");
		assertFalse(service.has(CaptureService.CaptureCommand.READY_TO_STRIMING));
	}
}
