/*
 * Counts consecutive socket sessions that ended too quickly and reports when that count passes a
 * limit. Callers pair trackSessionStart with trackSessionEnd around each connection, then ask
 * tooManyInvalidSessions; all three share the same static counters.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.utils;

import android.text.TextUtils;

import co.evrato.fancompanion.lvis.AppSetup;

public class ReconnectionValidator {

    public static int reconnectionAttemptsMaximum = 5;
    public static int sessionTimeToConsiderInvalidMillis = 3 * 1000;

    private static long sessionStartMillis;
    public static boolean wasConnected = true;

    public static int reconnectionAttempts;

    public static void init() {
        String timeToConsiderInvalid = AppSetup.getString("session_time_to_consider_invalid"); // In seconds
        String maximumReconnectionAttempts = AppSetup.getString("reconnection_attempts_maximum");

        // Overrides apply only when both settings are present, so one missing value leaves both
        // defaults in place; a non-numeric value throws NumberFormatException out of init.
        if (!TextUtils.isEmpty(timeToConsiderInvalid) && !TextUtils.isEmpty(maximumReconnectionAttempts)) {
            sessionTimeToConsiderInvalidMillis = Integer.valueOf(timeToConsiderInvalid) * 1000;
            reconnectionAttemptsMaximum = Integer.valueOf(maximumReconnectionAttempts);
        }
    }

    public static void trackSessionStart() {
        sessionStartMillis = System.currentTimeMillis();
    }

    public static void trackSessionEnd() {
        long sessionTimeMillis = System.currentTimeMillis() - sessionStartMillis;
        if (sessionTimeMillis < sessionTimeToConsiderInvalidMillis) { // If socket was connected very briefly, consider this as non informant session
            reconnectionAttempts++;
        } else {
            reconnectionAttempts = 0;
        }
    }

    public static boolean tooManyInvalidSessions() {
        // The test is strictly greater, so with the default maximum of 5 this turns true on the
        // sixth short session in a row.
        return reconnectionAttempts > reconnectionAttemptsMaximum;
    }
}
