package co.evrato.mercury.tools;

import android.app.Activity;
import android.content.Intent;

public class ShareTools {

    /**
     * Offers the text to the apps that can share it; the title is its subject and the chooser's
     * heading.
     */
    public static void share(Activity activity, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
