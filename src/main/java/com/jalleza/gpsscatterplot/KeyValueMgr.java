package com.jalleza.gpsscatterplot;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A store of values by key that lasts across restarts of the app: the SharedPreferences named
 * storeName, holding per key one JSON array of its values, most recent first, at most
 * maxValuesPerKey of them (the oldest is dropped). Each change is written through at once.
 */
class KeyValueMgr
{
    private SharedPreferences prefs = null;
    private int maxValues = 0;

    KeyValueMgr(String storeName, int maxValuesPerKey)
    {
        prefs = AndroidUtils.getInstance().getActivity().getSharedPreferences(storeName, Context.MODE_PRIVATE);
        maxValues = maxValuesPerKey;
    }

    private JSONArray getValues(String key)
    {
        try {
            return new JSONArray(prefs.getString(key, "[]"));
        }
        catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void putValues(String key, JSONArray values)
    {
        prefs.edit().putString(key, values.toString()).commit();
    }

    String getMostRecentValueForKey(String key)
    {
        return getValueForKeyAtIndex(key, 0);
    }

    /**
     * Puts value first. With exists set, its earlier occurrence is removed, so it moves to the
     * front instead of being duplicated. The tag (0 for a default, 1 for a user's value) is not
     * kept: this store has no place for it.
     */
    void setValueForKey(String key, String value, int tag, boolean exists)
    {
        JSONArray old = getValues(key);
        JSONArray values = new JSONArray();

        values.put(value);

        for (int i = 0; (i < old.length()) && (values.length() < maxValues); i++) {
            if (!exists || !value.equals(old.optString(i))) {
                values.put(old.optString(i));
            }
        }

        putValues(key, values);
    }

    boolean valueExists(String key, String value)
    {
        JSONArray values = getValues(key);

        for (int i = 0; i < values.length(); i++) {
            if (values.optString(i).equals(value)) {
                return true;
            }
        }

        return false;
    }

    int getNumberOfValues(String key)
    {
        return getValues(key).length();
    }

    /**
     * Index 0 is the most recent value; null when the index is out of range.
     */
    String getValueForKeyAtIndex(String key, int index)
    {
        JSONArray values = getValues(key);

        return ((index >= 0) && (index < values.length())) ? values.optString(index) : null;
    }

    /**
     * False when the index is out of range.
     */
    boolean delValueForKeyAtIndex(String key, int index)
    {
        JSONArray values = getValues(key);

        if ((index < 0) || (index >= values.length())) {
            return false;
        }

        values.remove(index);
        putValues(key, values);

        return true;
    }
}
