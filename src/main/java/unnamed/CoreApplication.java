/*
 * Counts the app's live activities and services and starts or stops app-wide state around those
 * counts. adjustActivityCount and adjustServiceCount change a count and call updateLifecycle. That
 * method starts up when either count is positive and no PrefStore exists, and shuts down when both
 * counts reach zero. Start-up publishes the weak instance, preferences, analytics, the misc-object
 * map and a partial wake lock; shutdown records work time and clears them. Outside that span
 * getInstance throws and getPrefs returns null. setDelegate must be called before the first count
 * increase, since start-up calls the delegate's onAppReady.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.vellevia.camlib.service.ServiceEx;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Set;

public class CoreApplication extends Application
{
  private static volatile WeakReference<CoreApplication> instance = null;

  private int activityCount = 0;
  private int serviceCount = 0;
  private PrefStore prefs;
  private static HashMap<String, Object> miscObjects;
  private static String appVersion = "none";
  private static volatile WeakReference<ServiceEx> serviceRef=null;
  private long startTime;
  private CoreApplication delegate;
  /**
   * Static, so it keeps its last value after shutdown and is read by the stack-scan thread.
   */
  private static boolean debugMode;
  private PowerManager.WakeLock wakeLock;

  public static void shutdownService(){
    try
    {
      if(serviceRef!=null)
        serviceRef.get().shutdown();
    } catch(Exception r){}

  }

  /**
   * Returns true on start-up, false on shutdown, and null when no transition happens or a step
   * throws. Example: an activity increase with no PrefStore starts up; a later service increase
   * returns null; once both counts are zero the next call shuts down. Synchronized, so two
   * concurrent count changes cannot both run start-up.
   */
  private synchronized Boolean updateLifecycle()
  {
    try
    {
      Log.i("A", "createDestroy " + activityCount + " " + serviceCount);
      if(prefs == null && (activityCount > 0 || serviceCount > 0))
      {
        // Set first, because Analytics.init and other start-up steps reach the app through
        // getInstance.
        instance = new WeakReference<CoreApplication>(this);
        try
        {
          appVersion = this.getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        }
        catch(Exception e)
        {
          Log.e("A", "getAppVer", e);
          appVersion = "none";
        }

        prefs = new PrefStore(this);
        if(prefs.getBooleanValue(PrefKey.CORE_DEBUG_LOG_SAVER, false)) DebugLogSaver.start();
        if(prefs.updateInfo(appVersion) || prefs.getBoolean(PrefKey.CORE_DEBUG))
        {
          DebugTools.enable();
        }
        Analytics.init(appVersion, prefs);
        // Start-up replaces the map, dropping anything stored through prepareMiscObjects
        // beforehand.
        miscObjects = new HashMap<String, Object>();
        delegate.onAppReady();

        prefs.incrementCount(PrefKey.CORE_START_COUNT);
        startTime = System.currentTimeMillis();
        debugMode = prefs.getBoolean(PrefKey.CORE_DEBUG);
        try
        {
          PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
          // The partial wake lock is held for the whole active span and released at shutdown.
          wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName());
          wakeLock.acquire();
        } catch(Exception r){Log.e("A", "WakeLock", r);}
        return true;

      }
      else if(prefs != null && activityCount == 0 && serviceCount == 0)
      {
        Analytics.sendScreen(AppEvent.APP_END);
        // Adds the span's length in whole seconds, e.g. 90500 ms gives 90.
        prefs.addInt(PrefKey.CORE_WORK_TIME, (int) ((System.currentTimeMillis() - startTime) / 1000));
        DebugLogSaver.stop();
        prefs = null;
        miscObjects = null;
        // Half a second after shutdown, report threads that still run code of this class.
        new Thread(new Runnable() {
          public void run() {
            try{
              Thread.sleep(500);
              final String appName=getPackageName();
              // Simple name of the runtime class, so a subclass is matched by its own name:
              // "unnamed.CoreApplication" becomes "CoreApplication".
              String className = CoreApplication.this.getClass().getName();
              final int offset = className.lastIndexOf(".");
              if (offset != -1) {
                className = className.substring(offset + 1);
              }
              Set<Thread> threads = Thread.getAllStackTraces().keySet();
              for(Thread t :threads){
                final StackTraceElement[] stack = t.getStackTrace();
                if(stack!=null)
                for(StackTraceElement s :stack){
                  if(s!=null){
                    final String rec = s.toString();
                    if(rec.startsWith(appName) &&  rec.contains("("+ className +".java")){
                      Log.e("A", t.toString() + " "+rec);
                      if(debugMode) beep();
                      break;
                    }
                  }
                }
              }
            } catch(Exception r){Log.e("A", "thread");}
          }
        }).start();
        // From here on, getInstance throws until the next start-up.
        instance.clear();
        instance = null;
        try
        {
          if(wakeLock != null)
            wakeLock.release();
          wakeLock=null;
        }
        catch(Exception r)
        {
          Log.e("A", "WakeLock r", r);
        }
        return false;
      }
    }
    catch(Exception e)
    {
      Log.e("A", "createDestroy");
    }

    return null;
  }


  /**
   * Returns null for unknown names, and also returns null after logging when the map does not
   * exist outside the active span.
   */
  public static Object getMiscObject(String pName)
  {
    Object obj = null;
    try
    {
      obj = miscObjects.get(pName);
    }
    catch(Exception e)
    {
      Log.e("A", "getMiscObject", e);
    }
    return obj;
  }

  public static String getAppVersion()
  {

    return appVersion;
  }

  public static String getResourceString(int pId)
  {
    try
    {
      return getInstance().getResources().getString(pId);
    }
    catch(Exception e)
    {

    }
    // Falls back to the id in decimal, e.g. 42 gives "42", when there is no instance or no such
    // resource.
    return pId + "";
  }

  public Boolean adjustServiceCount(boolean pUp)
  {
    serviceCount += pUp ? 1 : -1;
    return updateLifecycle();
  }

  /**
   * pService is held weakly for shutdownService; null drops the stored reference.
   */
  public Boolean adjustActivityCount(boolean pUp, ServiceEx pService)
  {
    // Every call, up or down, replaces or drops the reference, so the last caller decides which
    // service shutdownService reaches.
    if(pService != null)
      serviceRef = new WeakReference<ServiceEx>(pService);
    else if(serviceRef != null){
      serviceRef.clear();
      serviceRef=null;
    }
    activityCount += pUp ? 1 : -1;

    return updateLifecycle();
  }

  public static CoreApplication getInstance() throws Exception
  {
    if(instance == null)
    {
      Log.e("A", "null");
      try{
        StackTraceElement[] stack=Thread.currentThread().getStackTrace();
        if(stack!=null){
          for(int i =0, len=stack.length; i<len; i++){
            Log.e("A", "null "+"  "+stack[i].toString());
          }
        }
      }catch(Exception e){
        Log.e("A", "null2");
      }
      throw new Exception("null app instance");
    }
    return instance.get();
  }

  public static PrefStore getPrefs()
  {
    PrefStore prefStore = null;
    try
    {
      prefStore = getInstance().prefs;
    }
    catch(Exception e)
    {
      Log.e("A", "pref");
    }
    return prefStore;
  }


  public static void beep()
  {
    try
    {
      DebugTools.beep();
    }
    catch(Exception ex)
    {
      Log.e("A", "beep");
    }

  }


  public static void showToast(String pStr)
  {
    try
    {
      DebugTools.showToast(getInstance(), pStr);
    }
    catch(Exception e)
    {
      Log.e("A", "toast");
    }

  }

  public static void putMiscObject(String pName, Object pObject)
  {

    try
    {
      // With no map, before start-up or after shutdown, the put fails and is only logged.
      miscObjects.put(pName, pObject);
    }
    catch(Exception e)
    {
      Log.e("A", "getMiscObject", e);
    }
  }

  /**
   * Makes sure the store exists, so a following putMiscObject is kept even outside the active
   * span.
   */
  public static synchronized void prepareMiscObjects()
  {
    if(miscObjects == null)
      miscObjects = new HashMap<String, Object>();
  }

  public void setDelegate(CoreApplication pDelegate)
  {
    delegate = pDelegate;
  }

  public static boolean isDebugMode()
  {
    return debugMode;
  }

  @Override
  public void onCreate()
  {

    super.onCreate();
    Log.w("A", "onCreate");
  }

  /**
   * Called on the delegate once per start-up, after analytics init and after the misc-object map
   * exists.
   */
  public void onAppReady(){}


  @Override
  public void onLowMemory()
  {
    Log.w("A", "onLowMemory");

    super.onLowMemory();
  }
}
