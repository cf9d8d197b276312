package co.evrato.fancompanion.services.ga;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Wraps one Google Analytics Tracker. The constructor sets it up and sends a screen view, and each
 * trackEvent overload sends one event hit.
 */
public class GoogleAnalyticsTracker {

    private Tracker tracker;

    public GoogleAnalyticsTracker(Context context, String trackingId) {
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
        // Queued hits are sent every 2 seconds, and the session times out after 300 seconds of
        // inactivity.
        googleAnalytics.setLocalDispatchPeriod(2);

        tracker = googleAnalytics.newTracker(trackingId);
        tracker.setSessionTimeout(300);
        tracker.enableAutoActivityTracking(true);
        // Sends one screen view right away, with custom dimension 1 set to null.
        tracker.send(
                new HitBuilders.ScreenViewBuilder()
                        .setCustomDimension(1, null).build());
    }


    public void trackEvent(String category, String action) {
        trackEvent(category, action, null);
    }

    public void trackEvent(String category, String action, String label) {
        // Passes -1, which the value check below drops. So trackEvent("Vote", "Click") sends only
        // a category and an action.
        trackEvent(category, action, label, -1);
    }

    public void trackEvent(String category, String action, String label, long value) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category).setAction(action);

        if (!TextUtils.isEmpty(label)) {
            builder.setLabel(label);
        }

        // Only a positive value is attached, so 0 and negatives are left out of the hit.
        if (value > 0) {
            builder.setValue(value);
        }

        tracker.send(builder.build());
    }
}
