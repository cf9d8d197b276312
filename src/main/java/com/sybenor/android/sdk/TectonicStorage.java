/*
 * Records which polls, or which questions within polls, have been completed, as strings in one
 * string set stored through PrefsTools under a single key.
 */
package com.sybenor.android.sdk;

import co.evrato.mercury.tools.PrefsTools;

import java.util.Set;

public class TectonicStorage {
    private static final String KEY_COMPLETED_POLLS = "key_completed_polls";
    public static final String KEY_LOGS = "key_logs";

    public static boolean isPollCompleted(int pollId) {
        return PrefsTools.readSet(KEY_COMPLETED_POLLS).contains(String.valueOf(pollId));
    }

    /**
     * Reads the set, adds the ID and writes the set back; adding an ID that is already present
     * leaves the set unchanged.
     */
    public static void markPollCompleted(int pollId) {
        Set<String> set = PrefsTools.readSet(KEY_COMPLETED_POLLS);
        set.add(String.valueOf(pollId));
        PrefsTools.writeSet(KEY_COMPLETED_POLLS, set);
    }

    public static boolean isPollCompleted(int pollId, int questionId) {
        // Question-level entries are stored as questionId.pollId, so poll 12, question 3 becomes
        // 3.12; the dot keeps them distinct from the plain poll ID entries.
        return PrefsTools.readSet(KEY_COMPLETED_POLLS).contains(String.valueOf(questionId) + "." + String.valueOf(pollId));
    }

    public static void markPollCompleted(int pollId, int questionId) {
        Set<String> set = PrefsTools.readSet(KEY_COMPLETED_POLLS);
        set.add(String.valueOf(questionId) + "." + String.valueOf(pollId));
        PrefsTools.writeSet(KEY_COMPLETED_POLLS, set);
    }
}
