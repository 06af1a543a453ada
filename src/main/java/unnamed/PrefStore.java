/*
 * Wraps the app's private SharedPreferences file "pref", keying every value by the key object's
 * toString(), so PrefKey constants and plain strings both work. Getters use an explicit default or
 * fall back to -1, null or false. Each setter applies its own edit and returns this for chaining.
 * Indexed keys insert an index into the key text. updateInfo records the version, install id,
 * version history and run count at startup.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefStore {

	private SharedPreferences prefs;

	public PrefStore(Context ac)
        {
        prefs = ac.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

	/**
	 * Every "__" in the key text becomes "_i_": "CAM__MODE" with 2 gives "CAM_2_MODE". A key
	 * without "__" is unchanged, so all indices share one entry.
	 */
	public static String keyWithIndex(Object key, int i)
	{
		return key.toString().replace("__", "_"+i+"_");
	}

  	public int getInt(Object key)
		{
		// -1 is returned both for a missing key and for a stored -1.
		return getIntValue(key.toString(),-1);
  		}

  	public int getIntValue(Object key,int d)
	{
		return prefs.getInt(key.toString(), d);
  	}

  	public int getIndexedInt(Object key,int i,int d)
	{
		return prefs.getInt(keyWithIndex(key, i), d);
  	}

	public SharedPreferences getPrefs()
	{
		return prefs;
	}

  	public String getString(Object key)
    {
		return getStringValue(key,null);

	}

  	public String getIndexedString(Object key,int i,String d)
    {
		return prefs.getString(keyWithIndex(key, i), d);
	}
	
  	public String getStringValue(Object key, String d)
    {
		return prefs.getString( key.toString(),d);
	}

  	public PrefStore remove(Object key)
	{
  	    // apply() writes to disk asynchronously, but the change is visible to later reads at once.
  	    prefs.edit().remove(key.toString()).apply();
    	return this;
  	}
  	public PrefStore putInt(final Object key, final int v)
	{
    	prefs.edit().putInt(key.toString(),v).apply();
    	return this;
  	}

    public PrefStore putString(final Object key, final String v)
    {
        prefs.edit().putString(key.toString(), v).apply();
        return this;
    }

    public PrefStore putBoolean(final Object key, final boolean v)
    {
        prefs.edit().putBoolean(key.toString(), v).apply();
        return this;
    }

    public JSONObject getJson(Object k) throws JSONException {
        // A missing key yields an empty object; stored text that is not a JSON object throws
        // JSONException.
        String str=prefs.getString(k.toString(), "{}");
        return new JSONObject(str);
    }

    public void putJson(Object k, JSONObject val)
    {
        prefs.edit().putString(k.toString(), val.toString()).apply();
    }

    public boolean getBoolean(Object k)
    {
        return getBooleanValue(k, false);
    }

    public boolean hasIndexed(Object k, int i)
    {
        return prefs.contains(keyWithIndex(k,i));
    }

    public boolean getIndexedBoolean(Object k, int i, boolean d)
    {
        return prefs.getBoolean(keyWithIndex(k,i), d);
    }

    public boolean getBooleanValue(Object k, boolean defaultValue)
    {
        return prefs.getBoolean(k.toString(), defaultValue);
    }

    /**
     * Returns true only when no version was stored before. When the version changes, the old one
     * is appended to the history: stored "1" and ver "6" gives "1", and a later "7" gives "1,6".
     * The run count grows on every successful call.
     */
    public boolean updateInfo(String ver)
    {
        boolean first=false;
        try
        {
            //версия приложения
            String v = getString(PrefKey.CORE_VERSION);
            if (v == null)
            {
                // новая инсталяция
                String id=getString(PrefKey.CORE_INSTALL_ID);
                if(id == null || id.length() == 0)
                    putString(PrefKey.CORE_INSTALL_ID,""+Math.abs(System.nanoTime()* (new Random()).nextInt()));
                putString(PrefKey.CORE_VERSION, ver);
            }
            else if (!v.equals(ver))
            {
                putString(PrefKey.CORE_VERSION, ver);
                String u = getString(PrefKey.CORE_VERSION_HISTORY);
                if (u == null)
                    u = "";
                else
                    u += ",";
                u += v;
                putString(PrefKey.CORE_VERSION_HISTORY, u);
            }
            incrementCount(PrefKey.CORE_STAT_RUN_COUNT);
            // Set only after every write succeeded; an exception leaves the result false.
            if (v == null)
                first=true;
        }
        catch (Exception e)
        {
            ErrorLogger.logError("Pref", "updateInfo", e);
        }
        return first;
    }

    public int incrementCount(Object k)
    {
        return addInt(k, 1);
    }

    public int getIntIndexed(Object k, int i)
    {
        return getIndexedInt(k, i, -1);
    }

    public String getStringIndexed(Object k, int i)
    {
        return getIndexedString(k, i, null);
    }

    public boolean contains(Object k)
    {
        return prefs.contains(k.toString());
    }

    public int addInt(Object k, int increment)
    {
        //запись инкремент счётчика
        int u, v = prefs.getInt(k.toString(), 0);
        u = v + increment;
        prefs.edit().putInt(k.toString(), u).apply();
        return u;
    }
}
