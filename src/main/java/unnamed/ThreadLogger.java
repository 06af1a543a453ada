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

	public void log(String messages)
	{
		logAt(messages, 0);
	}

	public void logEventDelayed(String type, int delay, Object param, Object... args)
	{
		MessageThread.Dispatcher h = handler;
		if (h != null)
			h.postMessage(type, param, delay, args);
	}

	// отвязывается и посылает сообщение завершения, ожидая до delay мс
	public void logAt(String messages, int delay, Object... args)
	{
		// Detaches first, so any later call on this logger finds no handler. A delay above 0
		// blocks the caller up to that many ms until the end message is handled; log() passes 0
		// and does not wait.
		MessageThread.Dispatcher h = handler;
		detach();
		if (h != null)
			h.sendMessage2(messages, MessageType.MSG_DEF_END, delay, args);
	}


	public void logEvent(String type, Object param, Object... args)
	{
		MessageThread.Dispatcher h = handler;
		if (h != null)
			h.sendMessage2(type, param, 0, args);
	}

	public void logMessage(String type, String description)
	{
		logThrowable(type, description, null);
	}

	public void logThrowable(String type, String description, Throwable ex)
	{
		// The OFF prefix marks text logged after the logger was detached.
		if (handler == null)
			description = "OFF " + description;
		ErrorLogger.logError(type, description, ex);
	}

	public void reportError(String messages, String description)
	{
		reportError(messages, description, null);
	}

	public void reportError(String type, String description, Throwable ex)
	{
		if (handler == null)
			description = "OFF " + description;
		else
			logEvent(type, MessageType.MSG_DEF_CRITICAL_ERROR, type, description, ex);
		ErrorLogger.logCritical(type, description, ex);
	}

	//очень плохая ошибка
	public void logCritical(String messages, Object... args)
	{
		// Sends messages followed by all args (a relayed error event's arguments of any shape, or
		// none).
		Object[] data = new Object[args.length + 1];
		data[0] = messages;
		System.arraycopy(args, 0, data, 1, args.length);
		logEvent(messages, MessageType.MSG_DEF_CRITICAL_ERROR, data);
	}

    //очень плохая ошибка
    public void reportFatal(String messages, String description, Throwable ex)
    {
        if (handler == null)
            description = "OFF " + description;
        else
            logEvent(messages, MessageType.MSG_DEF_FATAL_ERROR, messages, description, ex);
        ErrorLogger.logCritical(messages, description, ex);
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

	public void logLater(String msg)
	{
		// 60000 ms, so the caller blocks for up to one minute.
		logAt(msg, 60000);
	}
}
