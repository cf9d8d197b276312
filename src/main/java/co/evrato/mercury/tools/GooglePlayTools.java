package co.evrato.mercury.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class GooglePlayTools {

    /**
     * Opens this app's page in the Play Store.
     */
    public static void openInGooglePlay(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
