/*
 * Sends app events to an analytics tracker held in static fields. init must run first: it creates
 * the tracker, tags it with version, install id, a client id, locale and screen size, then sends
 * APP_START. sendScreen and sendEvent both funnel into sendHit, which files every hit under
 * category MAIN. A call made before init, or after init failed, only logs the exception it raises.
 * CoreApplication calls init once each time its active span starts.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.WindowManager;

import java.util.Locale;

public class Analytics
{
  private static Tracker tracker;
  private static AnalyticsService analytics;

  /**
   * Returns the first identifier it can get, trying in turn an account name shaped like an email
   * address, ANDROID_ID, the telephony device id, the SIM serial number, the Wi-Fi MAC address and
   * finally the stored install id (empty when none is stored). Each source sits in its own try, so
   * a refused permission or missing service moves on to the next source. Only a failure outside
   * those tries, such as having no app instance, yields "none".
   */
  private static String getClientId(PrefStore pPrefs)
  {
    String id = "none";
    try
    {
      final Context ctx = CoreApplication.getInstance().getApplicationContext();
      try
      {
        final AccountManager manager = AccountManager.get(ctx);
        if(manager != null)
        {
          final Account[] accounts = manager.getAccounts();
          if(accounts != null)
          {
            // Accounts whose names are not email addresses are skipped; the first matching one
            // wins.
            for(Account ac : accounts)
              if(ac != null && ac.name != null && Patterns.EMAIL_ADDRESS.matcher(ac.name).matches())
              {
                return ac.name;
              }
          }
        }
      }
      catch(Exception e)
      {
      }
      try
      {
        final String id0 = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(id0 != null)
          return id0;
      }
      catch(Exception e)
      {
      }
      try
      {
        final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null)
        {
          id = tm.getDeviceId();
          if(id != null)
            return id;
          id = tm.getSimSerialNumber();
          if(id != null)
            return id;
        }
      }
      catch(Exception e)
      {
      }
      try
      {
        final WifiManager manager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        if(manager != null)
        {
          WifiInfo wi = manager.getConnectionInfo();
          if(wi != null)
          {
            id = wi.getMacAddress();
            if(id != null)
              return id;
          }
        }
      }
      catch(Exception e)
      {
      }
      id = pPrefs.getStringValue(PrefKey.CORE_INSTALL_ID, "");
    }
    catch(Exception e1)
    {
      ErrorLogger.e("An", "getClientId", e1);
      id = "none";
    }
    return id;
  }

  private static void setScreenResolution()
  {
    try
    {
      final WindowManager wm = (WindowManager) CoreApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(metrics);
      tracker.setScreenResolution(metrics.widthPixels, metrics.heightPixels);
    }
    catch(Exception e)
    {
      ErrorLogger.e("An", "setScreenResolution", e);
    }
  }

  /**
   * pObj must not be null: its toString runs before sendHit's try block.
   */
  public static void sendScreen(Object pObj)
  {
    sendHit(pObj.toString(), null, Long.MIN_VALUE);
  }

  /**
   * A null pAction or pLabel is left unset. Failures are logged, never thrown.
   */
  public static void sendHit(String pAction, String pLabel, long pValue)
  {
    try
    {
      final HitBuilders.EventBuilder b = new HitBuilders.EventBuilder();
      b.setCategory("MAIN");
      if(pAction != null)b.setAction(pAction);
      if(pLabel != null)b.setLabel(pLabel);
      // Long.MIN_VALUE marks "no value" from sendScreen and sendEvent and is sent as 0.
      if(pValue == Long.MIN_VALUE)b.setValue(0L);
      else b.setValue(pValue);

      tracker.send(b.build());
    }
    catch(Exception e)
    {
      ErrorLogger.e("An", "send", e);
    }
  }

  public static void init(String pAppVersion, PrefStore pPrefs)
  {
    try
    {
      analytics = AnalyticsService.getInstance(CoreApplication.getInstance());
      analytics.setLocalDispatchPeriod(30 * 60);
      tracker = analytics.newTracker("UA-00000000-0");
      tracker.setAppName(VideoSettings.defaultMode);
      tracker.setAppVersion(pAppVersion);
      // The app id is the stored install id, or the empty string when none is stored.
      tracker.setAppId(pPrefs.getStringValue(PrefKey.CORE_INSTALL_ID, ""));
      tracker.setClientId(getClientId(pPrefs));
      // Locale failures are logged here so that the tracker settings after this block are still
      // applied.
      try
      {
        final Locale locale = Locale.getDefault();
        tracker.setLanguage(locale.getLanguage());
        tracker.setCountry(locale.getCountry());
      } catch(Exception e){
        ErrorLogger.e("An", "locale", e);
      }

      tracker.enableExceptionReporting(true);
      tracker.enableAdvertisingIdCollection(true);
      tracker.enableAutoActivityTracking(true);
      tracker.setScreenName("CaptureActivity");
      setScreenResolution();
    }
    catch(Exception e1)
    {
      ErrorLogger.e("An", "init", e1);
    }
    // This call sits outside the try, so APP_START is attempted even when setup failed; sendHit
    // then only logs the failure.
    sendScreen(AppEvent.APP_START);
  }

  public static void sendEvent(AppEvent pEvent, String pLabel)
  {
    sendHit(pEvent.toString(), pLabel, Long.MIN_VALUE);
  }

}
