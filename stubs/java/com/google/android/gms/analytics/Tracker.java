// Stand-in for Google Analytics v4's Tracker: stamps each hit with its tracking id and keeps it.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final List<Map<String, String>> hits;

    Tracker(String trackingId, List<Map<String, String>> hits) {
        this.trackingId = trackingId;
        this.hits = hits;
    }

    /** Sessions are not reported apart, so the timeout changes nothing. */
    public void setSessionTimeout(long seconds) {
    }

    /** Only hits sent through send are kept. */
    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        hits.add(hit);
    }
}
