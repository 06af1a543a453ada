package unnamed;

// Логирование и отправка сообщений в поток через его обработчик

public class ThreadLogger
{
	/**
	 * Null means detached. Every send copies it to a local first, so a concurrent detach cannot
	 * null it between the check and the call.
	 */
	private volatile MessageThread.Dispatcher handler;

	public ThreadLogger(MessageThread.Dispatcher handler)
	{
		this.handler = handler;
	}

	@SuppressWarnings("CloneDoesntCallSuperClone")
	public ThreadLogger copy()
	{
		// The copy shares the same dispatcher, and detaching one does not detach the other.
		return new ThreadLogger(handler);
	}

	public void detach()
	{
		handler = null;
	}

	public void end(String from)
	{
		end(from, 0);
	}

	public void logEventDelayed(String from, int delay, Object param, Object... args)
	{
		MessageThread.Dispatcher h = handler;
		if (h != null)
			h.postMessage(from, param, delay, args);
	}

	// отвязывается и посылает сообщение завершения, ожидая до delay мс
	public void end(String from, int delay, Object... args)
	{
		// Detaches first, so any later call on this logger finds no handler. A delay above 0
		// blocks the caller up to that many ms until the end message is handled; end(from) passes
		// 0 and does not wait.
		MessageThread.Dispatcher h = handler;
		detach();
		if (h != null)
			h.send(from, MessageType.MSG_DEF_END, delay, args);
	}


	public void logEvent(String from, Object param, Object... args)
	{
		MessageThread.Dispatcher h = handler;
		if (h != null)
			h.send(from, param, 0, args);
	}

	public void logMessage(String from, String description)
	{
		logThrowable(from, description, null);
	}

	public void logThrowable(String from, String description, Throwable ex)
	{
		// The OFF prefix marks text logged after the logger was detached.
		if (handler == null)
			description = "OFF " + description;
		ErrorLogger.logError(from, description, ex);
	}

	public void reportError(String from, String description)
	{
		reportError(from, description, null);
	}

	public void reportError(String from, String description, Throwable ex)
	{
		if (handler == null)
			description = "OFF " + description;
		else
			logEvent(from, MessageType.MSG_DEF_CRITICAL_ERROR, from, description, ex);
		ErrorLogger.logCritical(from, description, ex);
	}

	//очень плохая ошибка
	public void logCritical(String from, Object... args)
	{
		// Sends the sender's name followed by all args (a relayed error event's arguments of any
		// shape, or none).
		Object[] data = new Object[args.length + 1];
		data[0] = from;
		System.arraycopy(args, 0, data, 1, args.length);
		logEvent(from, MessageType.MSG_DEF_CRITICAL_ERROR, data);
	}

    //очень плохая ошибка
    public void reportFatal(String from, String description, Throwable ex)
    {
        if (handler == null)
            description = "OFF " + description;
        else
            logEvent(from, MessageType.MSG_DEF_FATAL_ERROR, from, description, ex);
        ErrorLogger.logCritical(from, description, ex);
    }


	public boolean isActive()
	{
		MessageThread.Dispatcher h = handler;
		return h != null && h.isActive();
	}

	@Override
	public Object clone()
	{
		return copy();
	}

	public void endAndWait(String from)
	{
		// 60000 ms, so the caller blocks for up to one minute.
		end(from, 60000);
	}
}
