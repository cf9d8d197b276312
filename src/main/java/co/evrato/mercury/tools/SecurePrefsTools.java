package co.evrato.mercury.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Private preferences whose values are encrypted with SecureFileTools' key. init is called once
 * with the application context, after SecureFileTools.init.
 */
public class SecurePrefsTools {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("secure_prefs", Context.MODE_PRIVATE);
    }

    /**
     * An unset key reads as an empty string.
     */
    public static String readString(String key) {
        String stored = prefs.getString(key, null);
        return stored == null ? "" : new String(SecureFileTools.decrypt(Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    public static void writeString(String key, String value) {
        prefs.edit().putString(key, Base64.encodeToString(SecureFileTools.encrypt(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP)).apply();
    }
}
