/*
 * Opens a link only in the WhatsApp app, and logs a warning instead of crashing when the app is
 * missing.
 */
package co.evrato.showstores.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class SocialNetworksHelper {

    private static final String WHATSAPP_PACKAGE = "com.whatsapp";

    /**
     * Hands a whatsapp:// link to the WhatsApp app. Without the app, the link is dropped.
     */
    public static void sendWhatsapp(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Naming the package stops other apps from taking the link, so without WhatsApp the start
        // fails.
        intent.setPackage(WHATSAPP_PACKAGE);
        // Needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("SocialNetworksHelper", "WhatsApp is not installed: " + url);
        }
    }
}
