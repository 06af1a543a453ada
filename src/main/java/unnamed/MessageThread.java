/*
 * Runs a message queue that delivers each message to a single MessageListener through the inner
 * Handler subclass Dispatcher. With quitOnEnd the constructor starts this thread, which prepares
 * its own Looper, and the constructor waits up to 60 s for it to be ready. Otherwise the
 * Dispatcher binds to the constructing thread's Looper and no thread is started. Each message
 * travels as a four-slot array of sender, param, optional completion flag and args; handleMessage
 * unpacks it, logs it and calls the listener. MSG_DEF_END must come last: sending it clears the
 * handler so later sends are dropped, and handling it clears the listener, empties the queue and,
 * with quitOnEnd, quits the Looper.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.vellevia.camlib.ui.debug.DebugEventsActivity;

import java.util.LinkedList;

public class MessageThread extends Thread
{
	// log всего для дебага
	private static LinkedList<String> logLines = null;
	/**
	 * Set by dumpLog; once set, appendLog forwards every new line to this activity.
	 */
	private static DebugEventsActivity debugActivity = null;

	/**
	 * Log tag; gets the label and later the hash code appended to it.
	 */
	private String threadName = "MsgThread";
	private String label;
	private Object tag = null;
	/**
	 * Pairs the constructor's wait with the notify in run.
	 */
	private Object lock = new Object();
	/**
	 * Becomes the args of MSG_DEF_START, then is dropped in run.
	 */
	private Object startArgs;
	/**
	 * Also decides whether a dedicated thread with its own Looper is started.
	 */
	private boolean quitOnEnd;
	private MessageListener listener;
	// обработчик сообщений потока
	private volatile Dispatcher handler;

	@SuppressLint("HandlerLeak")
	public class Dispatcher extends Handler
    {
        /**
         * Handler's no-argument constructor binds to the calling thread's Looper, so this must be
         * built on a thread that has one. The shared log list is created only in debug mode and
         * then kept for all instances.
         */
        public Dispatcher()
        {
            try
            {
                if(CoreApplication.isDebugMode() && logLines == null)
                    logLines = new LinkedList<>();
            }
            catch (Exception ex)
            {
                // завис нет приложения .. статусы не взвели
            }
        }

        /*******************************************************************************/
        public void postMessage(String from, Object param, int delay, Object args)
        {
            // Unlike send, the delay here defers delivery, and the caller never blocks.
            try
            {
                // инициализация завершения - должно быть последним сообщением
                synchronized (this)
                {
                    // These are the outer instance's fields; once either is null, the message is
                    // dropped without any log entry.
                    if (listener == null || handler == null)
                        return;
                    if (param instanceof MessageType && MessageType.MSG_DEF_END.equals(param))
                    {
                        // Clearing handler makes this end message the last one accepted. Removing
                        // the queue drops anything still pending, so the end message is handled
                        // next.
                        handler = null;
                        removeCallbacksAndMessages(null);
                    }
                    // сообщение до очереди
                    // Slot 2 is null, so postMessage never waits for handling, unlike send with a
                    // positive delay.
                    sendMessageDelayed(obtainMessage(0, new Object[]{from, param, null, args}), delay);
                }
            }
            catch (Exception ex)
            {
                ErrorLogger.logError(threadName, "send", ex);
            }
        }

        public boolean isActive()
        {
            return handler != null;
        }

        //добавляем сообщение в очередь работы
        public void send(String from, Object param, int delay, Object args)
        {
            // Completion flag, created only when delay > 0. In that case delay is the longest
            // wait, not a delivery delay: send(..., 60000, ...) queues at once and blocks up to 60
            // s.
            boolean[] s = null;
            try
            {
                // инициализация завершения - должно быть последним сообщением
                synchronized (this)
                {
                    if (listener == null || handler == null)
                        return;
                    if (param instanceof MessageType && MessageType.MSG_DEF_END.equals(param))
                    {
                        handler = null;
                        removeCallbacksAndMessages(null);
                    }

                    if (delay > 0)
                        s = new boolean[1];

                    sendMessage(obtainMessage(0, new Object[]{from, param, s, args}));
                }
                if(s != null)
                {
                    try
                    {
                        synchronized (s)
                        {
                            // The flag is checked under the same monitor handleMessage uses, so a
                            // message already handled before the wait starts does not cost a full
                            // timeout.
                            if (!s[0])
                                s.wait(delay);
                        }
                        // Still false means the wait ran out, for example after 60000 ms when
                        // called from endAndWait.
                        if (!s[0])
                        {
                            ErrorLogger.logCritical(threadName, "timeout " + from + " " + param.toString());
                        }
                    }
                    catch (Exception ex)
                    {
                        ErrorLogger.logError(threadName, "send2", ex);
                    }
                }
            }
            catch (Exception ex)
            {
                ErrorLogger.logError(threadName, "send", ex);
            }
        }

        //обработчик сообщений
        @Override
        public void handleMessage(Message inputMessage)
        {
            try
            {
                // Null after the end message was handled, so every later message is ignored.
                if(listener == null)
                    return;

                Object[] o = (Object[])inputMessage.obj;
                // что-то произошло после завершения треда
                MessageListener l = listener;

                // The listener is cleared before the callback runs, while l keeps it for this one
                // call. Anything queued during or after the end callback is therefore dropped.
                if (o[1] instanceof MessageType && MessageType.MSG_DEF_END.equals(o[1]))
                    listener = null;
                // Null for postMessage and for sends with a zero delay; no one waits on those.
                boolean[] h = (boolean[]) o[2];

                if(!o[1].equals(tag))
                    appendLog(o[0] + " --> " + label + ":" + o[1]);

                try
                {
                    if (o[1] instanceof MessageType)
                    {
                        l.onEvent((String) o[0], (MessageType) o[1], (Object[]) o[3]);
                        // After a critical error is handled, pending messages are discarded, but
                        // the listener stays, so new messages are still delivered.
                        if (MessageType.MSG_DEF_CRITICAL_ERROR.equals(o[1]))
                            removeCallbacksAndMessages(null);
                    }
                    else
                        l.onMessage((String) o[0], o[1], (Object[]) o[3]);
                }
                catch (Throwable ex)
                {
                    ErrorLogger.logError(threadName, "handleMessage " + o[0] + " " + o[1], ex);
                    // If a normal message throws, a synthetic critical error with args
                    // "handleMessage " and the exception goes to the same listener. A
                    // critical-error handler that throws is only logged, which avoids a loop.
                    if (!MessageType.MSG_DEF_CRITICAL_ERROR.equals(o[1]))
                    {
                        /* не разваливать стек - посылаем с минимальным обвесом */
                        try
                        {
                            appendLog(threadName + " --> " + label + ":" + MessageType.MSG_DEF_CRITICAL_ERROR);
                            l.onEvent(label, MessageType.MSG_DEF_CRITICAL_ERROR, "handleMessage ", ex);
                            //закрываю очередь, но все системы как будто в норме
                            removeCallbacksAndMessages(null);
                        }
                        catch (Throwable ex2)
                        {
                            ErrorLogger.logError(threadName, "tech " + threadName + " " + o[1], ex2);
                        }
                    }
                }

                // если надо, возвращаем завершение
                if (h != null)
                {
                    try
                    {
                        // Reached even when the listener threw, because that was caught above, so
                        // a blocked sender is always released.
                        synchronized (h)
                        {
                            h.notify();
                            h[0] = true;
                        }
                    }
                    catch (Exception ex)
                    {
                        ErrorLogger.logError(threadName, "notify", ex);
                    }
                }
                // тред завершен штатно?
                if (o[1] instanceof MessageType && MessageType.MSG_DEF_END.equals(o[1]))
                {
                    // больше ни одного сообщения
                    removeCallbacksAndMessages(null);
                    // корректное завершение цикла обработки сообщейний
                    if (quitOnEnd)
                        Looper.myLooper().quitSafely();
                    // Drops this Thread object's uncaught-exception handler, which holds the outer
                    // instance and its handler.
                    try
                    {
                        setUncaughtExceptionHandler(null);
                    }
                    catch (Exception ex)
                    {
                        ErrorLogger.logError(threadName, "setUncaughtExceptionHandler null", ex);
                    }

                    Log.i(threadName, "DESTROY");
                }
            }
            catch (Throwable ex)
            {
                ErrorLogger.logError(threadName, "handleMessage", ex);
            }
        }
    }

    /********************** Module обвязочки ****************************************/
	public static String dumpLog(DebugEventsActivity activity)
	{
        // Returns "" outside debug mode. Otherwise it joins the last logged lines with CRLF and
        // registers the activity to receive later lines live.
        if (logLines != null)
            synchronized (logLines)
            {
                StringBuilder log = new StringBuilder();
                for (String l : logLines)
                    log.append(l + "\r\n");
                debugActivity = activity;
                return log.toString();
            }
		return "";
	}

	/**
	 * With quitOnEnd, blocks until run has built the handler and queued MSG_DEF_START. If that
	 * takes over 60 s, it returns with handler still null and every send is dropped.
	 * InterruptedException from the wait propagates.
	 */
	public MessageThread(final String label, MessageListener l, boolean quitOnEnd, Object... args) throws InterruptedException
	{
		this.label = label;
		this.listener = l;
		this.quitOnEnd = quitOnEnd;
		this.startArgs = args;
        this.threadName += " " + label;

		installExceptionHandler();

        if (quitOnEnd)
        {
            setName(threadName);
            /* может лучше wait или syncrionized? во избежание ошибок в конструкторе */
            synchronized (lock)
            {
                // started under the lock, so run() cannot notify before this wait begins
                start();
                // The lock is released here, so run can take it and notify.
                lock.wait(60000);
            }
        }
        else
        {
            // No thread is started and no MSG_DEF_START is sent; messages run on the caller's
            // Looper.
            handler = new Dispatcher();
            updateThreadName();
        }
	}


	// устанавливаем системный обрботчик на случай вываливаний любых не обработанных
	private void installExceptionHandler()
	{
		try
		{
			// Thread.getUncaughtExceptionHandler falls back to the thread group and returns null
			// only after the thread has terminated.
			if (getUncaughtExceptionHandler() == null)
				return;
			setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
			{
				@Override
				public void uncaughtException(Thread thread, final Throwable e)
				{
					try
					{
						// Null once an end message was sent, so exceptions after shutdown are not
						// reported to the listener.
						if (handler != null)
						{
						    // A temporary logger sends the exception to the listener as
						    // MSG_DEF_CRITICAL_ERROR and is detached right after.
						    final ThreadLogger logger = new ThreadLogger(handler);
                            logger.reportError(threadName, "uncaughtException", e);
							logger.detach();
						}
					}
					catch (Exception ex)
					{
						ErrorLogger.logError(threadName, "setUncaughtExceptionHandler2", ex);
					}
				}
			});
		}
		catch (Exception ex)
		{
			ErrorLogger.logError(threadName, "setUncaughtExceptionHandler", ex);
		}
	}

	/**
	 * Always goes to logcat. In debug mode the last 100 lines are also kept: adding a 101st
	 * removes the oldest.
	 */
	private void appendLog(String msg)
	{
		Log.i(threadName, msg);
        if (logLines != null)
            synchronized (logLines)
            {
                logLines.add(msg);
                if (logLines.size() > 100)
                    logLines.removeFirst();
                if (debugActivity != null)
                    debugActivity.appendLog(msg);
            }
	}

	private void updateThreadName()
	{
		threadName += " " + hashCode();
		Log.i(threadName, "CREATE");
	}

	// логгер, привязанный к обработчику потока
	public ThreadLogger createLogger()
	{
		// Captures the current handler. A logger made before the handler exists, or after end,
		// holds null and does nothing.
		return new ThreadLogger(handler);
	}

	// сообщения с этим тегом не попадают в лог
	public MessageThread setTag(Object tag)
	{
		this.tag = tag;
		return this;
	}

	/********************** Runnable ****************************************/
	@SuppressWarnings("SynchronizationOnLocalVariableOrMethodParameter")
	@Override
	public void run()
	{
		try
		{
			Looper.prepare();
			// Created after Looper.prepare, so it binds to this thread's Looper.
			handler = new Dispatcher();
            updateThreadName();
			synchronized (lock)
			{
				// The notify and the queuing of MSG_DEF_START both happen before the lock is
				// released, so the constructor returns only after the start message is queued as
				// the first message.
				lock.notify();
				// теперь пора, стартуем в систему
				handler.send(threadName, MessageType.MSG_DEF_START, 0, startArgs);
			}
			startArgs = null;
			// Blocks until quitSafely is called while the end message is handled.
			Looper.loop();
		}
		catch (Exception inth)
		{
			// пропустим, пусть вызвавший решает
			ErrorLogger.logCritical(threadName, "run", inth);
		}
		finally
		{
			try
			{
				// Wakes any thread waiting on this Thread object's monitor once the loop ended or
				// failed.
				synchronized (this)
				{
					notify();
				}
			}
			catch (Exception ex)
			{
				// пропустим, пусть вызвавший решает
				ErrorLogger.logError(threadName, "run", ex);
			}
		}
	}
}
