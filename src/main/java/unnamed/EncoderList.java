package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The usable video encoders found by VideoEncoderTools, kept in the prefs as JSON: each entry has
 * the codec name, its mime type and the colour format it takes from each capture method, keyed by
 * the capture id in decimal text ({"1": 21}).
 */
public class EncoderList
{
    private JSONArray entries = new JSONArray();

    public static JSONObject buildEntry(String name, String mime, HashMap<Integer, Integer> colorList) throws JSONException
    {
        JSONObject formats = new JSONObject();
        for (Map.Entry<Integer, Integer> entry : colorList.entrySet())
        {
            formats.put(entry.getKey() + "", entry.getValue());
        }
        return new JSONObject().put("name", name).put("mime", mime).put("formats", formats);
    }

    public EncoderList load() throws JSONException
    {
        JSONObject stored = CoreApplication.getPrefs().getJson(VideoPrefKey.VIDEO_ENCODER_LIST);
        entries = stored.has("encoders") ? stored.getJSONArray("encoders") : new JSONArray();
        return this;
    }

    public void save() throws JSONException
    {
        CoreApplication.getPrefs().putJson(VideoPrefKey.VIDEO_ENCODER_LIST, new JSONObject().put("encoders", entries));
    }

    public void add(JSONObject entry)
    {
        entries.put(entry);
    }

    public int size()
    {
        return entries.length();
    }

    public int indexOf(String name)
    {
        for (int i = 0; i < entries.length(); i++)
        {
            if (entries.optJSONObject(i).optString("name").equals(name))
            {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(String name)
    {
        return indexOf(name) != -1;
    }

    // null when no entry has the name
    public JSONObject findEntry(String name)
    {
        int i = indexOf(name);
        return i == -1 ? null : entries.optJSONObject(i);
    }

    public String getName(int index)
    {
        JSONObject entry = entries.optJSONObject(index);
        return entry == null ? null : entry.optString("name");
    }

    public String[] getNames()
    {
        String[] names = new String[entries.length()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = getName(i);
        }
        return names;
    }

    public String getFirstName()
    {
        return getName(0);
    }

    public String getMime(String name)
    {
        JSONObject entry = findEntry(name);
        return entry == null ? null : entry.optString("mime");
    }

    // capture id text -> colour format; null when no entry has the name
    public JSONObject getFormats(String name)
    {
        JSONObject entry = findEntry(name);
        return entry == null ? null : entry.optJSONObject("formats");
    }

    public boolean hasFormat(String name, int captureType)
    {
        JSONObject formats = getFormats(name);
        return formats != null && formats.has(captureType + "");
    }

    // the first encoder that takes frames from the capture method, or null
    public String findNameByFormat(int captureType)
    {
        for (int i = 0; i < entries.length(); i++)
        {
            if (hasFormat(getName(i), captureType))
            {
                return getName(i);
            }
        }
        return null;
    }
}
