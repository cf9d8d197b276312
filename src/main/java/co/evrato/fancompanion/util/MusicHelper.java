/*
 * Builds a view intent for an audio URL, with its scheme fixed by UrlTools, and starts it from the
 * given context.
 */
package co.evrato.fancompanion.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import co.evrato.mercury.tools.UrlTools;

public class MusicHelper {

    /**
     * Hands the audio URL to whatever app plays audio.
     */
    public static void playMediaExternally(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type narrows the choice to apps registered for audio.
        intent.setDataAndType(Uri.parse(UrlTools.fixUrl(url)), "audio/*");
        context.startActivity(intent);
    }
}
