package co.evrato.mercury.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Observer;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instagram posts: opening one, and reading the picture and video of one from its page's Open
 * Graph meta tags.
 */
public class InstagramTools {

    public static void openInstagramPost(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Fetches the post's page off the main thread, then gives the observer, on the main thread,
     * String[]{url, pictureUrl, videoUrl}. A missing tag, or a failed fetch, gives null there.
     */
    public static void extractPictureAndVideoUrls(String url, Observer observer) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String page = "";
            try {
                page = fetch(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String[] result = {url, metaContent(page, "og:image"), metaContent(page, "og:video")};
            main.post(() -> observer.update(null, result));
        }).start();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The content of the page's <meta property="..." content="..."> tag, with "&amp;" decoded.
     */
    private static String metaContent(String page, String property) {
        Matcher m = Pattern.compile("<meta\\s+property=\"" + Pattern.quote(property)
                + "\"\\s+content=\"([^\"]*)\"").matcher(page);
        return m.find() ? m.group(1).replace("&amp;", "&") : null;
    }
}
