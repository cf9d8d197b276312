/*
 * A Google Analytics tracker for the app's general screens. It groups the category, action and
 * label text that callers pass to the inherited trackEvent methods. Building one sets up a tracker
 * and sends a screen view, as the base constructor does.
 */
package co.evrato.fancompanion.services.ga;

import android.content.Context;

public class GATracker extends GoogleAnalyticsTracker {

    public GATracker(Context context, String trackingId) {
        super(context, trackingId);
    }

    /**
     * Category text for trackEvent, one value per screen or feature area being measured.
     */
    public static class Category {
        public static final String TOP_NAV = "Top Nav";
        public static String GRID = "Grid";
        public static String LIVE = "Live";
        public static String MORE = "More";
        public static String LATEST = "Latest";
        public static String EXPLORE = "Explore";
        public static String AUTOPLAY_VIDEO = "Autoplay video";
        public static String TRACK= "Track";
        public static String VIDEO = "Video";
        public static String AD = "Ad";
        public static String MPU = "MPU";
        public static String XPLORE = "Xplore";
        public static String PLAYLIST = "Playlist";
        public static String PRIVACY_POLICY = "Privacy policy";
        public static String TS_AND_CS = "Ts&Cs";
        public static String SPLASH = "Splash Screen";
        public static String PROFILE = "Profile";
        public static String REPORT_PROBLEM = "Report a problem";
        public static String APP_FAQS = "App FAQs";
        public static String ARTICLE = "Article";
        public static String VOTE = "Vote";
        public static String PODCAST = "Podcast";
        public static String GALLERY = "Gallery";
        public static String RACECARDS = "Racecards";
        public static String MQQ = "MQQ Quiz";
        public static String FILTER = "Filter";
        public static String NAV = "Nav";
        public static String SELFIE_FILTERS = "Selfie Filters";
        public static String CONTESTANT_FILTERS = "Contestant Filters";
        public static String LIVE_GAME_RESULTS = "LiveGameResults";
        public static String COMPETITION = "Competition";
        public static String SCHEDULE = "Schedule";
        public static String JARGON_BUSTERS = "Jargon Busters";
        public static String AD_BANNER = "Ad Banner";
        public static String AD_SCROLL = "Ad Slider";
        public static String HEADER_AD = "Header";
        public static String PROMO_TILE = "Promo tile";
        public static String GET_THE_LOOK = "Get the look";
        public static String SSTO = "SSTO";
    }

    /**
     * Label text for the optional third argument of trackEvent.
     */
    public static class LABEL {
        public static String THANKS_FOR_REGISTRATION = "Thanks For Registration";
        public static final String SCROLLED_ITEMS = "Scrolled Items";
        public static String REGISTER = "Register";
    }

    /**
     * Action text for trackEvent. The VIDEO_*_PERCENT values hold the playback share as text, such
     * as "50%".
     */
    public static class Action {
        public static String IMPRESSION = "Impression";
        public static String VIEW = "View";
        public static String MUTE = "Mute";
        public static String UMUTE = "Umute";
        public static String SCROLL = "Scroll";
        public static String LIVE = "Live";
        public static String MORE = "Xplore";
        public static String LATEST = "Latest";
        public static String VIEW_MORE_VIDEO = "View More Video";
        public static String SUBMIT = "Submit";
        public static String VIDEO_25_PERCENT = "25%";
        public static String VIDEO_50_PERCENT = "50%";
        public static String VIDEO_75_PERCENT = "75%";
        public static String VIDEO_100_PERCENT = "100%";
        public static String SHARE = "Share";
        public static String ABOUT = "About";
        public static String PLAY = "Play";
        public static String CLICK = "Click";
        public static String VOTING_HELP = "Voting help";
        public static String CLOSE_CLICK = "Close click";
        public static String ERROR = "Error";
        public static final String EXPLORE = "Explore";
        public static final String DISCOVER = "Discover";
        public static String VOTE = "Vote";
    }
}
