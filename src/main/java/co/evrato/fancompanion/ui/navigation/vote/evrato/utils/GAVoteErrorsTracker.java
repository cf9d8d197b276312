/*
 * Google Analytics tracker for vote errors that only passes its context and ID to the parent
 * tracker and exposes a platform category string.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.utils;

import android.content.Context;

import co.evrato.fancompanion.services.ga.GoogleAnalyticsTracker;

public class GAVoteErrorsTracker extends GoogleAnalyticsTracker {

    public static class Category {

        public static String PLATFORM = "Android";
    }

    public GAVoteErrorsTracker(Context context, String gaID) {
        super(context, gaID);
    }
}
