/*
 * Four message kinds, declared from MSG_DEF_START through MSG_DEF_END.
 */
package unnamed;

public enum MessageType
{
  MSG_DEF_START,
  MSG_DEF_CRITICAL_ERROR,
  MSG_DEF_FATAL_ERROR,
  MSG_DEF_END,
}
