/*
 * Fetches the config with one blocking GET and parses it with the shared Gson into a Config. The
 * result goes back through Callback, and each loadConfig call ends in one of its two methods.
 */
package co.evrato.mercury.config;

import android.os.Handler;
import android.os.Looper;

import co.evrato.mercury.tools.GsonTools;
import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.tools.ThreadTools;

/**
 * Loads the config JSON on a worker thread and answers on the main thread.
 */
public class ConfigLoader {

    public interface Callback {
        void onConfigLoaded(Config config);

        void onFailedToLoadConfig(String reason);
    }

    public static void loadConfig(final String url, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadTools.getWorker().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // An HTTP error status, an unreachable host or malformed JSON throws here and
                    // lands in the catch below.
                    final Config config = GsonTools.getGson().fromJson(HttpTools.httpGet(url), Config.class);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConfigLoaded(config);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // The reason is the exception's class name followed by its message,
                            // such as "java.io.IOException: ...".
                            callback.onFailedToLoadConfig(e.toString());
                        }
                    });
                }
            }
        });
    }
}
