/*
 * Writes messages to the Android log at info level under one tag.
 */
package com.sybenor.android.sdk.utils;

import android.util.Log;

public class EventLogger {

    public static void log(String message) {
        Log.i("TectonicSDK", message);
    }
}
