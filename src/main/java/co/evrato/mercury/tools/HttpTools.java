package co.evrato.mercury.tools;

import android.content.Context;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Observer;

/**
 * Blocking HTTP calls; callers run them off the main thread. POST bodies are sent as JSON.
 */
public class HttpTools {

    /**
     * The response body; an error status throws an IOException.
     */
    public static String httpGet(String url) throws IOException {
        return read(open(url, null).getInputStream());
    }

    public static void httpPost(String url, String body) throws IOException {
        open(url, body).getInputStream().close();
    }

    /**
     * The status and the body, which is the error body for a status of 400 or more.
     */
    public static Pair<Integer, String> httpGetExtra(String url) throws IOException {
        return statusAndBody(open(url, null));
    }

    public static Pair<Integer, String> httpPostExtra(String url, String body) throws IOException {
        return statusAndBody(open(url, body));
    }

    /**
     * Downloads the URL once into the cache directory, on a worker thread. The observer gets the
     * local path there, or null if the download failed.
     */
    public static void downloadAndCache(Context context, final String url, String extension, final Observer observer) {
        final File file = new File(context.getCacheDir(), Integer.toHexString(url.hashCode()) + extension);
        ThreadTools.getWorker().submit(new Runnable() {
            @Override
            public void run() {
                if (!file.exists()) {
                    try (InputStream in = open(url, null).getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        copy(in, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        observer.update(null, null);
                        return;
                    }
                }
                observer.update(null, file.getPath());
            }
        });
    }

    private static HttpURLConnection open(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(escape(url)).openConnection();
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    /**
     * Percent-encodes what a URL may not hold, as Android's HttpURLConnection does: the GraphQL
     * GETs send their query raw, with spaces, quotes, braces and brackets.
     */
    private static String escape(String url) {
        StringBuilder escaped = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            if (b > ' ' && b < 127 && (Character.isLetterOrDigit(b) || "-._~:/?#@!$&'()*+,;=%".indexOf(b) >= 0)) {
                escaped.append((char) b);
            } else {
                escaped.append(String.format("%%%02X", b & 0xff));
            }
        }
        return escaped.toString();
    }

    private static Pair<Integer, String> statusAndBody(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new Pair<>(status, in == null ? "" : read(in));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream input = in) {
            copy(input, out);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
