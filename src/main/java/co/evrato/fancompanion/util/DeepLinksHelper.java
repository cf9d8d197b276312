package co.evrato.fancompanion.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Observer;

/**
 * Deep links: the URI an intent opens the app with, such as "/latest?eventId=e1&elementId=101" or
 * "https://app.example/latest?eventId=e1&elementId=101".
 */
public class DeepLinksHelper {

    /**
     * Calls the observer at once with the intent's data Uri, or null when it has none.
     */
    public static void receiveDeepLink(Activity activity, Intent intent, Observer observer) {
        observer.update(null, intent.getData());
    }

    /**
     * Null when the parameter is absent.
     */
    public static String getUrlParameter(String url, String name) {
        return Uri.parse(url).getQueryParameter(name);
    }

    /**
     * The link's path, which names a tab the way AppSetup.Tab.uri does ("/latest"); "" when it has
     * none.
     */
    public static String getAppUri(String url) {
        String path = Uri.parse(url).getPath();
        return path != null ? path : "";
    }
}
