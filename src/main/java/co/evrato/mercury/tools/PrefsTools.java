package co.evrato.mercury.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's plain preferences. init is called once with the application context.
 */
public class PrefsTools {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * An unset key reads as an empty string.
     */
    public static String readString(String key) {
        return prefs.getString(key, "");
    }

    public static void writeString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * A copy of the stored set, which callers may change and write back.
     */
    public static Set<String> readSet(String key) {
        return new HashSet<>(prefs.getStringSet(key, new HashSet<String>()));
    }

    public static void writeSet(String key, Set<String> value) {
        prefs.edit().putStringSet(key, new HashSet<>(value)).apply();
    }
}
