/*
 * Static helpers for build information, capitalization, hex dumps, a timed wait, the current
 * thread's uncaught-exception handler and an ANDROID_ID comparison.
 */
package unnamed;

import android.os.Build;
import android.provider.Settings;

public class Util {
    public static String getBuildInfo() {
        // Returned when building the text throws.
        String result = "none";

        try {
            result = Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE + " " +
                    Build.VERSION.SDK_INT + " " + Build.VERSION.INCREMENTAL + " " +
                    CoreApplication.getAppVersion();
        }catch (Exception ex){
            ErrorLogger.logError("Util","Build.CORE_VERSION", ex);
        }

        return result;
    }

    /**
     * Null and empty strings come back unchanged.
     */
    public static String capitalize(String str) {
        if(str!=null && str.length()>0)
            return Character.toUpperCase(str.charAt(0)) + str.substring(1);
        return str;
    }

    public static String toHex(byte[] data){
        return data != null ? toHexRange(data, 0, data.length) : "null";
    }

    /**
     * Each byte becomes two lowercase hex digits and a space, so {0x0A, (byte)0xFF} gives "0a ff
     * ". offset plus count must stay within data.
     */
    public static String toHexRange(byte[] data, int offset, int count){
        String result;

        if(data == null){
            result = "null";
        }else {
            StringBuilder builder = new StringBuilder(data.length * 2);

            for (int i = offset; i < (offset + count); i++) {
                builder.append(String.format("%02x ", data[i] & 255));
            }

            result = builder.toString();
        }

        return result;
    }

    /**
     * The flag is read once: if false, the method waits on the Boolean's own monitor until
     * notified or until millis pass. It then throws if more than 90 percent of millis went by,
     * even when notified in time, so with millis 1000 a wake-up after 950 ms still throws. Null
     * returns at once.
     */
    public static void waitWithTimeout(Boolean ready, int millis) throws InterruptedException {
        if(ready==null)
            return;

        long ts = System.nanoTime();

        synchronized (ready){
            if(!ready) ready.wait(millis);
        }

        double elapsed = (System.nanoTime()-ts) / 1E06;

        if(elapsed > 0.9*millis){
            throw new InterruptedException("long waiting "+(System.nanoTime()-ts)/1_000_000 );
        }
    }

    public static void setUncaughtHandler(String name){
        try {
            final String tag = name;

            Thread curTh = Thread.currentThread();

            // A null name removes the handler. A non-null name installs a logging handler only
            // when the thread already has one; otherwise nothing changes.
            if(name==null) {
                curTh.setUncaughtExceptionHandler(null);
            }else if(curTh.getUncaughtExceptionHandler()!=null) {
                curTh.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        ErrorLogger.logCritical(tag,"uncaughtException", e);
                    }
                });
            }
        }catch (Exception ex){
            ErrorLogger.logError(name,"setUncaughtExceptionHandler", ex);
        }
    }

    public static boolean isMyDevice() {
        try{
            String androidId = Settings.Secure.getString(CoreApplication.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // True only when the ID equals the fixed string; a null ID or any failure gives false.
            return androidId != null && androidId.equals("0123456789abcdef");
        }catch (Exception ex){
            ErrorLogger.logError("Util", "isMyDevice", ex);
            return false;
        }
    }
}
