/*
 * Static null-tolerant helpers for reading org.json values. A null or empty object falls back to a
 * default or NaN instead of throwing. Blank strings are folded into a caller-chosen default. A
 * list of serializable items is turned into a JSONArray.
 */
package app.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonSerializable;

public class JsonUtils
{
    // Blank strings are null, empty or "null" strings
    public static boolean isBlank(final String value)
    {
        // The four-letter text "null" counts as blank as well, so it never leaks out as a real
        // value.
        return ((value == null) || (value.length() == 0) || "null".equals(value));
    }

    public static boolean isEmptyArray(final JSONArray array)
    {
        return ((array == null) || (array.length() == 0));
    }

    public static boolean isEmptyObject(final JSONObject object)
    {
        return ((object == null) || (object.length() == 0));
    }

    public static double optDoubleOrNaN(final JSONObject object, final String key)
    {
        if (isEmptyObject(object))
        {
            return Double.NaN;
        }

        // optDouble yields NaN for a missing or non-numeric key. Turning 0.0 into NaN as well
        // means a stored zero is indistinguishable from an absent value. For example, {"lat":0}
        // reads as NaN.
        double value = object.optDouble(key);

        if (value == 0.0)
        {
            value = Double.NaN;
        }

        return value;
    }

    public static String defaultIfBlank(final String value, final String defaultValue)
    {
        if (isBlank(value))
        {
            return defaultValue;
        }
        else
        {
            return value;
        }
    }

    // Returns null if the object is empty or the value is blank
    public static String optStringOrNull(final JSONObject object, final String key)
    {
        if (isEmptyObject(object))
        {
            return null;
        }
        else
        {
            // A missing key gives an empty string from optString, which is blank and so becomes
            // null.
            return defaultIfBlank(object.optString(key), null);
        }
    }

    // Returns defaultValue if the object is empty or the value is blank
    public static String optStringOrDefault(final JSONObject object, final String key, final String defaultValue)
    {
        if (isEmptyObject(object))
        {
            return defaultValue;
        }
        else
        {
            return defaultIfBlank(object.optString(key), defaultValue);
        }
    }
    
    /**
     * Items keep list order. A null list throws, since the loop dereferences it.
     */
    public static JSONArray toJsonArray(ArrayList<? extends JsonSerializable> list)
    {
        JSONArray jsonArray = new JSONArray();

        for (JsonSerializable item : list)
        {
            jsonArray.put(item.toJson());
        }

        return jsonArray;
    }
}
