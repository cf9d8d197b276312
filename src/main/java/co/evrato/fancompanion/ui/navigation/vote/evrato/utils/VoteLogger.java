/*
 * Keeps an append-only vote activity log in secure preferences and loads it lazily into a JSON
 * array. Every read and write of that array runs on one single-thread executor, so appends happen
 * in call order and a read sees each entry logged before it. Each append rewrites the whole stored
 * array.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.utils;

import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.SecurePrefsTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class VoteLogger {
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static JSONArray logs;
    /**
     * This formatter is only used inside executor tasks, so it is never shared between threads;
     * the trailing space in the pattern separates the time from the message.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.getDefault());

    static void ensureLoaded() {
        loadLogs();
    }

    public static void log(String tag, String msg) {
        MLog.d(tag, msg);
        persistLog(msg);
    }

    /**
     * A copy of the logs, read on the executor after the entries logged so far, so no entry is
     * being added while it is read.
     */
    public static JSONArray getLogs() {
        try {
            return executor.submit(new Callable<JSONArray>() {

                @Override
                public JSONArray call() throws Exception {
                    if (logs == null) {
                        ensureLoaded();
                    }
                    // Returns a fresh copy built from the string form, so callers never hold the
                    // array the executor keeps appending to; get() blocks the caller until the
                    // writes queued ahead of it have run.
                    return new JSONArray(logs.toString());
                }
            }).get();
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    private static void persistLog(final String msg) {
        executor.submit(new Runnable() {

            @Override
            public void run() {
                if (logs == null) {
                    ensureLoaded();
                }

                logs.put(dateFormat.format(new Date()) + msg);
                saveLogs(logs);
            }
        });
    }

    private static void loadLogs() {
        try {
            logs = new JSONArray(readStoredLogs());
            // Trimming happens only on load, so the in-memory array can grow past 1000 entries
            // until the next load.
            logs = trimLogs(logs);
        } catch (Exception e) {
            e.printStackTrace();
            logs = new JSONArray();
        }
    }

    private static void saveLogs(JSONArray logs) {
        SecurePrefsTools.writeString("key_vote_logs_storage", logs.toString());
    }

    private static String readStoredLogs() {
        return SecurePrefsTools.readString("key_vote_logs_storage");
    }

    /**
     * Trim the logs to the last 1000 entries if needed
     * @param logs stored log entries
     * @return trimmed JSONArray
     */
    private static JSONArray trimLogs(JSONArray logs) throws Exception {

        if (logs.length() > 1000) {
            JSONArray trimmedLogs = new JSONArray();
            // Keeps the newest 1000 entries: with 1200 entries, the copy starts at index 200 and
            // ends at 1199.
            for (int i = logs.length() - 1000; i < logs.length(); i++) {
                trimmedLogs.put(logs.get(i));
            }

            return trimmedLogs;
        }

        return logs;
    }
}
