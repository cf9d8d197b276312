package co.evrato.mercury;

import android.util.Log;

/**
 * The app's log, written to logcat.
 */
public class MLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
