/*
 * Stores and reads ordered string lists in the default SharedPreferences of the held activity.
 * saveList writes a list as one JSON array string under its key, and getList parses that string
 * back into a new list in the same order.
 */
package cyretix.paradva.jasonads;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps ordered lists of strings in the app's default SharedPreferences, one JSON array a key.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void saveList(String key, ArrayList<String> list) {
        // commit only returns once the write is done, so a getList straight after it reads the new
        // array.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(key, new JSONArray(list).toString()).commit();
    }

    /** The list saved under key, or a new empty list when none is. */
    public ArrayList<String> getList(String key) {
        ArrayList<String> list = new ArrayList<>();
        String saved = PreferenceManager.getDefaultSharedPreferences(activity).getString(key, null);
        if (saved != null) {
            try {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                // A stored value that does not parse as a JSON array gives an empty list, and any
                // items already added are dropped.
                list.clear();
            }
        }
        return list;
    }
}
