// Stand-in for Google Analytics v4's GoogleAnalytics: hits are not dispatched but kept, each with
// its tracking id under "&tid", in the order sent, for a run to read through getHits().
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<>());

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public static List<Map<String, String>> getHits() {
        return INSTANCE.hits;
    }

    /** Kept hits are never dispatched, so the period changes nothing. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, hits);
    }
}
