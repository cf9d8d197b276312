package co.evrato.mercury.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.ColorRes;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;

public class UrlTools {

    /**
     * Gives a protocol-relative URL ("//host/path") the https scheme; other URLs and null are
     * returned as they are.
     */
    public static String fixUrl(String url) {
        return url != null && url.startsWith("//") ? "https:" + url : url;
    }

    /**
     * Opens the URL in a custom tab whose toolbar has the given colour.
     */
    public static void openUrlInternally(Activity activity, String url, @ColorRes int colorRes) {
        new CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(activity, colorRes))
                .build()
                .launchUrl(activity, Uri.parse(url));
    }

    /**
     * Opens the URL in whatever app handles it, usually the browser.
     */
    public static void openUrlExternally(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
