/*
 * Receives dispatched messages: MessageType params go to onEvent, any other param goes to
 * onMessage.
 */
package unnamed;

public interface MessageListener
{
	void onMessage(String from, Object param, Object... args);

	void onEvent(String from, MessageType param, Object... args);
}
