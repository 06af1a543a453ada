package unnamed;

/**
 * Event names, sent as analytics hit actions through toString.
 */
public enum AppEvent
{
  APP_START,
  APP_END,
  CAPTURE_CLICK,
  CAPTURE_START,
  CAPTURE_STOP,
  FATAL_DLG,
  ERROR_DLG,

}
