/*
 * A React Native native module that JS reaches under the name held in TAG, handling calls in both
 * directions between the JS screens and the Android host. Incoming @ReactMethod handlers receive a
 * map with a required "is_live" flag, an optional "is_vote" flag and a "payload" array. Most
 * handlers resolve the current HomeActivity's detail fragment through getDetailFragment, then its
 * Event or Element, and use it for votes, points, sharing, key-value storage or analytics
 * tracking. The send* methods go the other way: each emits one of the Events names with a JSON
 * string body through RCTDeviceEventEmitter. Many handlers cast getCurrentActivity() to
 * HomeActivity, so they need that activity to be in front.
 */
package co.evrato.fancompanion.react;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.react.core.ReactFragment;
import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.react.ui.elements.LiveGameFragment;
import co.evrato.fancompanion.react.ui.elements.LiveGameResultsFragment;
import co.evrato.fancompanion.react.ui.elements.MultiQuizFragment;
import co.evrato.fancompanion.react.ui.vote.CompositeVoteFragment;
import co.evrato.fancompanion.react.ui.vote.VoteFragment;
import co.evrato.fancompanion.services.ga.GATracker;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.vote.evrato.IEvratoVote;
import co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.MultiUserVoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.captcha.CaptchaVoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.twilio.TwilioVoteFragment;
import co.evrato.fancompanion.util.PointsHelper;
import co.evrato.fancompanion.util.VideoHelper;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.SecurePrefsTools;
import co.evrato.mercury.tools.ShareTools;
import co.evrato.mercury.tools.UrlTools;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONObject;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.Prediction;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.model.elements.Trivia;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.Misc;

public class ReactBridge extends ReactContextBaseJavaModule {
    /**
     * Serves as the log tag and as the module name returned by getName, so renaming it changes the
     * name JS must use to look this module up.
     */
    private static final String TAG = "ReactBridge";

    // Events
    public static class Events {
        /**
         * Names of events emitted to JS by the sender methods at the end of this class; each
         * sender pairs with exactly one of these.
         */
        public static final String LOGIN_SUCCESSFUL = "login-successful";
        public static final String TOGGLE_LIKE = "toggle-like";
        public static final String ACTIVE_SCREEN_CHANGED = "active-screen-changed";
        public static final String ORIENTATION_CHANGED = "orientation-changed";
        public static final String UPDATE_SESSION_TOKEN = "update-session-token";
        public static final String SSTO_WILL_SHOW = "ssto-will-show";
        public static final String VIEW_WILL_APPEAR = "view-will-appear";
        public static final String VIEW_WILL_DISAPPEAR = "view-will-disappear";

        /**
         * Event names passed to fragments' sendData; in this class only GET_BY_KEY is sent, from
         * getByKey.
         */
        public static final String DURATION = "duration";
        public static final String REVEALED = "revealed";
        public static final String COMPOSITE_VOTED = "composite-voted";
        public static final String VOTED = "voted";
        public static final String RESULTS = "results";
        public static final String RESULTS_PER_SOURCE = "results-per-source";
        public static final String GET_BY_KEY = "get-by-key";
        public static final String STOPPED = "stopped";
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * The context is held by the base class and read back through getReactApplicationContext() by
     * every sender below.
     */
    public ReactBridge(final ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Picks the fragment a JS call refers to: isVote wins over isLive, so isLive=true with
     * isVote=true still takes the vote branch. A null activity gives null, and any other activity
     * than HomeActivity makes the cast throw ClassCastException. The vote branch returns a
     * fragment only when it is a VoteFragment and otherwise falls through to null; the live and
     * latest branches return whatever their tab reports, which may itself be null.
     */
    public BaseReactFragment getDetailFragment(Activity activity, boolean isLive, boolean isVote) {
        if (activity == null) return null;
        HomeActivity hac = (HomeActivity) activity;

        if (isVote) {
            // A null detail fragment casts without error and then fails the instanceof test, so
            // the method returns null at the end.
            ReactFragment detailFragment = (ReactFragment) hac.getEvratoVoteFragment().getDetailFragment();
            if (detailFragment instanceof VoteFragment) {
                return (VoteFragment) detailFragment;
            }
        } else if (isLive) {
            return hac.getLiveFragment().getDetailFragment();
        } else {
            return hac.getLatestFragment().getDetailFragment();
        }

        return null;
    }

    /**
     * Re-resolves the fragment on every call, so the result follows whichever detail fragment is
     * current at that moment; null when none is found.
     */
    public Event getEvent(Activity activity, boolean isLive, boolean isVote) {
        BaseReactFragment reactFragment = getDetailFragment(activity, isLive, isVote);
        if (reactFragment == null) return null;
        return reactFragment.getEvent();
    }

    /**
     * Same lookup as getEvent but returns the fragment's Element; callers treat null as "nothing
     * to act on".
     */
    public Element getElement(Activity activity, boolean isLive, boolean isVote) {
        BaseReactFragment reactFragment = getDetailFragment(activity, isLive, isVote);
        if (reactFragment == null) return null;
        return reactFragment.getElement();
    }

    @ReactMethod
    public void onJsRendered(final ReadableMap params) {
        // "is_live" is read without a hasKey check, so JS must always send it, while "is_vote"
        // falls back to false when absent.
        final boolean isLive = params.getBoolean("is_live");

        boolean isVote = false;
        if (params.hasKey("is_vote")) {
            isVote = params.getBoolean("is_vote");
        }

        final Activity activity = getCurrentActivity();
        MLog.d(TAG, "onJsRendered isLive=" + isLive);
        if (getDetailFragment(activity, isLive, isVote) != null) {
            // The screen change goes through the application-wide RMApplication.reactBridge
            // reference, and only when both it and the activity are non-null.
            if (RMApplication.reactBridge != null && activity != null) {
                RMApplication.reactBridge.sendActiveScreenChanged(((HomeActivity) activity).getCurrentScreen());

                final boolean finalIsVote = isVote;
                // The element lookup and reaction parsing are posted to the UI thread, because
                // React Native runs @ReactMethod calls off the main thread and this work reaches
                // into fragments. getReactionsSet is called only for Data elements for which
                // getDataAdvertorial returns false.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Element element = getElement(activity, isLive, finalIsVote);
                        if (element instanceof Data && !LViSBridge.Parser.getDataAdvertorial(element))
                            LViSBridge.Parser.getReactionsSet(element);
                    }
                });
            }

            // The fragment is looked up again here rather than reused, and onJsRendered reaches it
            // only while isAdded() is true; this part runs on the calling thread, not the UI
            // thread.
            BaseReactFragment reactFragment = getDetailFragment(activity, isLive, isVote);
            if (reactFragment.isAdded()) {
                reactFragment.onJsRendered();
            }
        }
    }

    @ReactMethod
    public void onVote(final ReadableMap params) {
        // Payload is [optionId] or [optionId, value]; the value defaults to 1. For example [3]
        // votes with ids {3} and values {1}, and [3, 5] with ids {3} and values {5}.
        Activity activity = getCurrentActivity();

        boolean isLive = params.getBoolean("is_live");

        boolean isVote = false;
        if (params.hasKey("is_vote")) {
            isVote = params.getBoolean("is_vote");
        }

        // The payload must hold at least one entry, since index 0 is read unconditionally.
        int optionId = params.getArray("payload").getInt(0);
        int value = 1;
        if (params.getArray("payload").size() > 1) {
            value = params.getArray("payload").getInt(1);
        }

        MLog.d(TAG, "onVote optionIndex=" + optionId +
                      " optionVote=" + value + " isLive=" + isLive);

        // Only RegularPoll, Prediction and Trivia elements take a vote; any other element type, or
        // no element, makes the call do nothing.
        if (getElement(activity, isLive, isVote) != null) {
            Element element = getElement(activity, isLive, isVote);
            if (element instanceof RegularPoll) {
                ((RegularPoll) element).vote(new int[] { optionId }, new int[] { value });
            } else if (element instanceof Prediction) {
                ((Prediction) element).vote(new int[] { optionId }, new int[] { value });
            } else if (element instanceof Trivia) {
                ((Trivia) element).vote(new int[] { optionId }, new int[] { value });
            }
        }
    }

    @ReactMethod
    public void onMultivote(final ReadableMap params) {
        // Payload is [[optionId, ...], [value, ...]], and only a RegularPoll element is voted on.
        // For example [[2, 4], [1, 1]] gives ids {2, 4} and values {1, 1}, passed to vote as two
        // parallel arrays.
        Activity activity = getCurrentActivity();

        boolean isLive = params.getBoolean("is_live");

        boolean isVote = false;
        if (params.hasKey("is_vote")) {
            isVote = params.getBoolean("is_vote");
        }

        ReadableArray optionIds = params.getArray("payload").getArray(0);
        ReadableArray values = params.getArray("payload").getArray(1);

        MLog.d(TAG, "onMultivote optionIndexes=" + optionIds +
                      " optionVotes=" + values +
                      " isLive=" + isLive);

        // Each array is sized from its own list, so lists of unequal length are copied as they are
        // without any check.
        int[] intOptionIds = new int[optionIds.size()];
        int[] intValues = new int[values.size()];

        for (int s = 0; s < optionIds.size(); s++) {
            intOptionIds[s] = optionIds.getInt(s);
        }
        for (int s = 0; s < values.size(); s++) {
            intValues[s] = values.getInt(s);
        }

        if (getElement(activity, isLive, isVote) != null) {
            Element element = getElement(activity, isLive, isVote);
            if (element instanceof RegularPoll) {
                // For a MultiUserVoteFragment the votes are saved for the current user under the
                // element id before vote runs, as Misc.concat of the id array and the value array.
                BaseReactFragment reactFragment = getDetailFragment(activity, isLive, isVote);
                if (reactFragment != null && reactFragment instanceof MultiUserVoteFragment) {
                    ((MultiUserVoteFragment) reactFragment)
                            .saveVotesForCurrentUser(element.getId(), Misc.concat(intOptionIds, intValues));
                }
                ((RegularPoll) element).vote(intOptionIds, intValues);
            }
        }
    }

    /**
     * payload: {
     *      '{{pollId}}': [[optionIndex, ...], [optionVote, ...]],
     *      ...
     * }
     */
    @ReactMethod
    public void onCompositeVote(final ReadableMap params) {
        Activity activity = getCurrentActivity();

        boolean isLive = params.getBoolean("is_live");

        boolean isVote = false;
        if (params.hasKey("is_vote")) {
            isVote = params.getBoolean("is_vote");
        }

        // Reassigned for each poll in the loop below, so each poll gets its own freshly sized
        // arrays.
        int[] intOptionIds;
        int[] intValues;

        // Nothing happens unless the detail fragment is a CompositeVoteFragment; with any other
        // fragment, or none, the call is dropped without a log.
        BaseReactFragment reactFragment = getDetailFragment(activity, isLive, isVote);
        if (reactFragment != null && reactFragment instanceof CompositeVoteFragment) {
            //Moving the element which is reacted on to the end of the array so it's voted on last
            ReadableMap payload = params.getArray("payload").getMap(0);
            // Only the first map in the payload array is read; any further entries are ignored.
            ReadableMapKeySetIterator iterator = payload.keySetIterator();

            // Keys are poll ids as decimal strings and are parsed with Long.valueOf, so a
            // non-numeric key throws NumberFormatException. Other keys keep the map's iteration
            // order and the fragment's own element goes last, when the payload holds it: keys
            // "11", "10", "12" with element 10 vote in the order 11, 12, 10.
            List<String> keys = new ArrayList<>();
            // Holds the key whose parsed id equals the fragment's own element id; when no key
            // matches, it stays null and nothing is appended after the others.
            String reactedElement = null;
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                if (reactFragment.getElement().getId() == Long.valueOf(key)) {
                    reactedElement = key;
                } else {
                    keys.add(key);
                }
            }
            if (reactedElement != null) {
                keys.add(reactedElement);
            }

            for (String key : keys) {
                // Each value is [[optionId, ...], [value, ...]], turned into int arrays and passed
                // to the composite element that the fragment returns for the key parsed as a long.
                ReadableArray votes = payload.getArray(key);
                ReadableArray optionIds = votes.getArray(0);
                ReadableArray values = votes.getArray(1);

                intOptionIds = new int[optionIds.size()];
                intValues = new int[values.size()];

                for (int s = 0; s < optionIds.size(); s++) {
                    intOptionIds[s] = optionIds.getInt(s);
                }
                for (int s = 0; s < values.size(); s++) {
                    intValues[s] = values.getInt(s);
                }

                ((CompositeVoteFragment) reactFragment).getCompositeElement(Long.valueOf(key)).vote(intOptionIds, intValues);
            }
        }
    }

    @ReactMethod
    public void onProfileRedirect(ReadableMap params) {
        MLog.d(TAG, "onProfileRedirect");
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            ((HomeActivity) activity).closeMenuItemChildFragment();
        }
    }

    @ReactMethod
    public void onScoreIncrease(ReadableMap params) {
        boolean isLive = params.getBoolean("is_live");

        boolean isVote = false;
        if (params.hasKey("is_vote")) {
            isVote = params.getBoolean("is_vote");
        }

        int value = 0;
        try {
            value = params.getArray("payload").getInt(0);
        } catch (Exception e) {
            MLog.d(TAG, "onScoreIncrease score is empty -> 0");
        }
        MLog.d(TAG, "onScoreIncrease score=" + value + " isLive=" + isLive);

        Activity activity = getCurrentActivity();
        // Runs whatever is_live says, while points are added only in the live case below. For
        // example is_live=false with payload [10] marks the element but adds no points.
        PointsHelper.markElementHasPoints(getElement(activity, isLive, isVote));

        // If it is live event. Give points to the event
        Event event = getEvent(activity, isLive, isVote);
        if (isLive && event != null) {
            PointsHelper.increasePoints(event, value);
        }
    }

    @ReactMethod
    public void onInteractionIncrease(ReadableMap params) {
        // Counts an interaction only for live calls; is_vote is never read here.
        boolean isLive = params.getBoolean("is_live");
        MLog.d(TAG, "onInteractionIncrease isLive=" + isLive);

        if (isLive) {
            // Passing isVote=false with isLive=true sends getDetailFragment into the live branch,
            // so the vote tab is never used here.
            Event event = getEvent(getCurrentActivity(), isLive, false);
            if (event != null) {
                PointsHelper.increaseInteractions(event);
            }
        }
    }

    @ReactMethod
    public void onOpenVideoByUrl(ReadableMap params) {
        // Payload is [url]; the URL goes to the external player with fixed flags true, false,
        // false, and nothing happens without an activity.
        String url = params.getArray("payload").getString(0);
        MLog.d(TAG, "onOpenVideoByUrl url=" + url);
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            VideoHelper.openExternalVideoPlayer(activity, url, true, false, false);
        }
    }

    @ReactMethod
    public void onPlaySound(final ReadableMap params) {
        // Payload is [url]. An empty or null URL, or no activity, skips the download. Otherwise
        // the URL is passed through UrlTools.fixUrl and cached with a ".mp3" suffix, and playback
        // starts in the observer.
        String url = params.getArray("payload").getString(0);
        final Activity activity = getCurrentActivity();
        MLog.d(TAG, "onPlaySound url=" + url);
        if (!TextUtils.isEmpty(url) && activity != null) {
            HttpTools.downloadAndCache(getCurrentActivity(), UrlTools.fixUrl(url), ".mp3", new Observer() {
                @Override
                public void update(Observable observable, Object path) {
                    // The observer receives the cached file's local path as an Object; a null path
                    // means no sound is played and nothing is logged.
                    if (path != null) {
                        // Each call creates a new MediaPlayer, released when the sound ends or
                        // fails. prepare() is synchronous, and any exception from it or
                        // setDataSource is printed and swallowed.
                        final MediaPlayer mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource((String) path);
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayerE) {
                                    // Releases the outer captured player, which is the same
                                    // instance the listener is attached to.
                                    mediaPlayer.release();
                                }
                            });
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mediaPlayer.release();
                        }
                    }
                }
            });
        }
    }

    @ReactMethod
    public void onGalleryImageClicked(ReadableMap params) {
        // Payload is [caption, index]; the values are only logged, so a wrongly typed entry makes
        // the read fail before the log line runs.
        String captionText = params.getArray("payload").getString(0);
        int index = params.getArray("payload").getInt(1);
        MLog.d(TAG, "onGalleryImageClicked title=" + captionText + " imageNumber=" + index);
    }

    //Fired when gallery caption is shown on screen
    @ReactMethod
    public void onGalleryCaptionsShown(ReadableMap params) {
        // Payload is [caption]; the text is only logged.
        String captionText = params.getArray("payload").getString(0);
        MLog.d(TAG, "onGalleryCaptionsShown title=" + captionText);
    }

    @ReactMethod
    public void onShare(ReadableMap params) {
        // Shares only when activity, event and element are all non-null; the event is used only
        // for this check. The element's title is the subject, and the text is the title, a space,
        // then the deep link: title "Final" with deep link D gives "Final D".
        boolean isLive = params.getBoolean("is_live");

        boolean isVote = false;
        if (params.hasKey("is_vote")) {
            isVote = params.getBoolean("is_vote");
        }

        MLog.d(TAG, "onShare isLive=" + isLive);
        Activity activity = getCurrentActivity();
        Event event = getEvent(activity, isLive, isVote);
        Element element = getElement(activity, isLive, isVote);
        if (activity != null && event != null && element != null) {

            String dataTitle = LViSBridge.Parser.getDataTitleText(element);
            ShareTools.share(activity,
                    dataTitle,
                    dataTitle + " " + LViSBridge.Parser.getDataDeepLink(element));

            // Only article and gallery elements are tracked, each under its own category with the
            // title as the label; other element types are shared without tracking.
            if (LViSBridge.isArticleElement(element)) {
                RMApplication.globalTracker.trackEvent(GATracker.Category.ARTICLE, GATracker.Action.SHARE,
                        dataTitle);
            } else if (LViSBridge.isGalleryElement(element)) {
                RMApplication.globalTracker.trackEvent(GATracker.Category.GALLERY, GATracker.Action.SHARE,
                        dataTitle);
            }
        }
    }

    @ReactMethod
    public void onShowTip(ReadableMap params) {
        MLog.d(TAG, "onShowTip params: " + params);

        // Payload is [tipId]. The id is added to the set stored under "key_shown_tips" and written
        // back, so a tip reported twice is kept once.
        String payload = params.getArray("payload").getString(0);

        Set<String> tips = PrefsTools.readSet("key_shown_tips");
        tips.add(payload);
        PrefsTools.writeSet("key_shown_tips", tips);

        MLog.d(TAG, "onShowTip tip: " + payload);
    }

    @ReactMethod
    public void onScroll(ReadableMap params) {
        // Reads payload[0].contentOffset.y and forwards it to the latest-tab fragment, ignoring
        // is_live. The cast needs the current activity to be a HomeActivity.
        MLog.d(TAG, "onScroll params=" + params);

        double contentOffsetY = params
                .getArray("payload")
                .getMap(0)
                .getMap("contentOffset")
                .getDouble("y");
        ((HomeActivity) getCurrentActivity()).getLatestFragment().onScrolledVertically(contentOffsetY);
    }

    @ReactMethod
    public void onOpenUri(ReadableMap params) {
        // Payload is [uri], handed to HomeActivity.openAnyURI; the cast assumes the incoming map
        // is a ReadableNativeMap.
        MLog.d(TAG, "onOpenUri params: " + params);

        String uri = ((ReadableNativeMap) params).getArray("payload").getString(0);
        ((HomeActivity) getCurrentActivity()).openAnyURI(uri);
    }

    @ReactMethod
    public void onSessionExpired(ReadableMap params) {
        // Only logs the params; no state changes.
        MLog.d(TAG, "onSessionExpired params: " + params);
    }

    @ReactMethod
    public void onOpenUrl(ReadableMap params) {
        // Payload is [{type, url}]. A type of exactly "internal" opens the URL inside the app
        // tinted with colorPrimary. Any other type opens it externally, for example "external" or
        // a misspelt value. If either key is missing, the call is only logged.
        MLog.d(TAG, "onOpenUrl params: " + params);

        ReadableNativeMap map = (ReadableNativeMap) params;
        ReadableMap payload = map.getArray("payload").getMap(0);
        if (payload.hasKey("type") && payload.hasKey("url")) {
            // Reads the same payload[0] map again from params, so type and url come from the map
            // checked above.
            String type = ((ReadableNativeMap) params).getArray("payload").getMap(0).getString("type");
            String url = ((ReadableNativeMap) params).getArray("payload").getMap(0).getString("url");

            Activity activity = getCurrentActivity();
            if ("internal".equals(type)) {
                UrlTools.openUrlInternally(activity, url, R.color.colorPrimary);
            } else {
                UrlTools.openUrlExternally(activity, url);
            }
        } else {
            MLog.d(TAG, "onOpenUrl invalid params");
        }
    }

    @ReactMethod
    public void getByKey(ReadableMap params) {
        // Payload is [key]. Nothing is replied unless an element is present and the preferences
        // hold a string under the key. The stored text is placed as a string value under "json",
        // with the key under "key". For example key "score" holding {"a":1} is sent as a JSON
        // string whose "json" field is the escaped text, not a nested object.
        MLog.d(TAG, "getByKey params: " + params);

        Activity activity = getCurrentActivity();
        boolean isLive = params.getBoolean("is_live");

        boolean isVote = false;
        if (params.hasKey("is_vote")) {
            isVote = params.getBoolean("is_vote");
        }

        Element element = getElement(activity, isLive, isVote);
        if (element == null) {
            return;
        }

        String key = params.getArray("payload").getString(0);
        String data = PrefsTools.readString(key);
        if (data == null) {
            return;
        }

        // A failed put is only logged, and the partly filled object is still sent below.
        JSONObject object = new JSONObject();
        try {
            object.put("json", data);
            object.put("key", key);
        } catch (Exception e) {
            MLog.d(TAG, "getByKey Exception: " + e.toString());
        }

        // send data to js
        BaseReactFragment fragment = getDetailFragment(getCurrentActivity(), isLive, isVote);
        // Only LiveGameFragment, LiveGameResultsFragment and MultiQuizFragment receive the reply,
        // as the GET_BY_KEY event; any other fragment gets nothing.
        if (fragment instanceof LiveGameFragment) {
            ((LiveGameFragment) fragment).sendData(Events.GET_BY_KEY, object.toString());
        } else if (fragment instanceof LiveGameResultsFragment) {
            ((LiveGameResultsFragment) fragment).sendData(Events.GET_BY_KEY, object.toString());
        } else if (fragment instanceof MultiQuizFragment) {
            ((MultiQuizFragment) fragment).sendData(Events.GET_BY_KEY, object.toString());
        }
    }

    @ReactMethod
    public void saveByKey(final ReadableMap params) {
        // Counterpart of getByKey: payload [{key, json}] stores the json string unchanged under
        // that key.
        MLog.d(TAG, "saveByKey params: " + params);

        boolean isLive = params.getBoolean("is_live");

        boolean isVote = false;
        if (params.hasKey("is_vote")) {
            isVote = params.getBoolean("is_vote");
        }

        // Without a resolvable element, the write is skipped even though the element is not used
        // otherwise.
        Element element = getElement(getCurrentActivity(), isLive, isVote);
        if (element == null) {
            return;
        }

        String json = params.getArray("payload").getMap(0).getString("json");
        PrefsTools.writeString(
                params.getArray("payload").getMap(0).getString("key"),
                json);
    }

    @ReactMethod
    public void onReactAction(ReadableMap params) {
        // Payload is [action] or [action, data]; data stays null when only the action is sent. The
        // action must be non-null, because switching on a null String throws NullPointerException.
        // Unknown actions fall through the switch and do nothing.
        boolean isLive = params.getBoolean("is_live");

        boolean isVote = false;
        if (params.hasKey("is_vote")) {
            isVote = params.getBoolean("is_vote");
        }

        ReadableArray input = params.getArray("payload");
        String action = input.getString(0);
        String data = null;
        if (input.size() > 1) {
            data = input.getString(1);
        }
        MLog.d(TAG, "onReactAction action=" + action);
        MLog.d(TAG, "onReactAction additionalData=" + data);

        // Resolved before the switch, but only the four banner and swipe-ad cases use it, each
        // deriving the tracked label from the element. The other cases use data as the label.
        Element element = getElement(getCurrentActivity(), isLive, isVote);
        switch (action) {
            case "on-top-banner-click":
                RMApplication.globalTracker.trackEvent(GATracker.Category.AD_BANNER, GATracker.Action.CLICK,
                                                       LViSBridge.Parser.getBannerAdTitle(element));
                break;

            case "on-top-banner-impression":
                RMApplication.globalTracker.trackEvent(GATracker.Category.AD_BANNER,GATracker.Action.IMPRESSION,
                                                        LViSBridge.Parser.getBannerAdTitle(element));
                break;

            case "on-swipe-ad-click":
                RMApplication.globalTracker.trackEvent(GATracker.Category.AD, GATracker.Action.CLICK,
                                                       LViSBridge.Parser.getSwiperAdTitle(element));
                break;

            case "on-swipe-ad-impression":
                RMApplication.globalTracker.trackEvent(GATracker.Category.AD, GATracker.Action.IMPRESSION,
                                                       LViSBridge.Parser.getSwiperAdTitle(element));
                break;

            case "on-interstitial-advert-click":
                RMApplication.globalTracker.trackEvent(GATracker.Category.MQQ, GATracker.Action.CLICK,
                                                        data);
                break;

            case "on-interstitial-advert-impression":
                RMApplication.globalTracker.trackEvent(GATracker.Category.MQQ, GATracker.Action.IMPRESSION,
                                                        data);
                break;

            case "on-music-playlist-click":
                RMApplication.globalTracker.trackEvent(GATracker.Category.PLAYLIST, GATracker.Action.CLICK,
                                                       data);
                break;

            case "on-music-track-click":
                RMApplication.globalTracker.trackEvent(GATracker.Category.TRACK, GATracker.Action.CLICK,
                                                       data);
                break;
        }
    }

    @ReactMethod
    public void onAnalyticAction(final ReadableMap params) {
        // Payload is [{category, action, label, value}], with value read as an int. All four are
        // read before the activity check, so a missing key fails the call even when no activity is
        // present.
        MLog.d(TAG, "onAnalyticAction params: " + params);

        ReadableNativeMap map = (ReadableNativeMap) params;
        String category = map.getArray("payload").getMap(0).getString("category");
        String action = map.getArray("payload").getMap(0).getString("action");
        String label = map.getArray("payload").getMap(0).getString("label");
        int value = map.getArray("payload").getMap(0).getInt("value");

        if (getCurrentActivity() != null) {
            RMApplication.globalTracker.trackEvent(category, action, label, value);
        }
    }

    @ReactMethod
    public void onSaveRegistrationTicket(final ReadableMap params) {
        // Payload is [ticketJson]. The ticket is written to secure preferences under
        // "key_registration_ticket" whatever the vote fragment type; it is handed on for
        // registration only when the fragment is a TwilioVoteFragment.
        MLog.d(TAG, "onSaveRegistrationTicket params: " + params);

        Activity hac = getCurrentActivity();
        ReadableNativeMap map = (ReadableNativeMap) params;
        String ticketJson = map.getArray("payload").getString(0);

        SecurePrefsTools.writeString("key_registration_ticket", ticketJson);
        IEvratoVote fragment = ((HomeActivity) hac).getEvratoVoteFragment();
        if (fragment instanceof TwilioVoteFragment) {
            ((TwilioVoteFragment) fragment).registerUserFromReactNative(ticketJson);
        }
    }

    @ReactMethod
    public void onStartVoting(final ReadableMap params) {
        // Only the params log uses them; it always re-runs onInit on the current HomeActivity's
        // vote fragment.
        MLog.d(TAG, "onStartVoting params: " + params);
        ((HomeActivity) getCurrentActivity()).getEvratoVoteFragment().onInit();
    }

    @ReactMethod
    public void onVoteRegistrationClick(final ReadableMap params) {
        // Shows the registration captcha only when the vote fragment is a CaptchaVoteFragment;
        // other vote types ignore the click.
        IEvratoVote fragment = ((HomeActivity) getCurrentActivity()).getEvratoVoteFragment();
        if (fragment instanceof CaptchaVoteFragment) {
            ((CaptchaVoteFragment) fragment).showVoteRegistrationCaptcha();
        }
    }

    // Senders

    public void sendToggleLike(boolean isLive) {
        // The body is built with Gson and emitted as a string, so JS must parse it. Adding a null
        // element stores JsonNull, so isLive=true gives {"is_live":true,"payload":null}.
        if (getReactApplicationContext() != null) {
            JsonObject json = new JsonObject();
            json.addProperty("is_live", isLive);
            json.add("payload", null);

            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.TOGGLE_LIKE, json.toString());
        }
    }

    public void sendActiveScreenChanged(String screenName) {
        // The body carries only the screen name, for example "home" gives {"payload":"home"};
        // onJsRendered calls this each time a detail screen finishes rendering.
        if (getReactApplicationContext() != null) {
            JsonObject json = new JsonObject();
            json.addProperty("payload", screenName);

            MLog.d(TAG, "sendActiveScreenChanged screen=" + screenName);

            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.ACTIVE_SCREEN_CHANGED, json.toString());
        }
    }

    public void sendOrientationChanged(String orientation) {
        // The only sender that also checks hasActiveCatalystInstance, so orientation changes are
        // dropped while the JS runtime is not running. The other senders check only that the
        // context is non-null.
        if (getReactApplicationContext() != null && getReactApplicationContext().hasActiveCatalystInstance()) {
            JsonObject json = new JsonObject();
            json.addProperty("payload", orientation);

            MLog.d(TAG, "sendOrientationChanged screen=" + orientation);

            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.ORIENTATION_CHANGED, json.toString());
        }
    }

    public void sendSSTOWillShow() {
        // Sends an empty object, "{}", as the body; the event name alone carries the meaning.
        if (getReactApplicationContext() != null) {
            JsonObject json = new JsonObject();
            MLog.d(TAG, "sendSSTOWillShow");

            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.SSTO_WILL_SHOW, json.toString());
        }
    }

    public void sendSessionToken(String token) {
        // The token travels as the payload string, for example {"payload":"t"}. Unlike most of the
        // other senders, this one writes no log line.
        if (getReactApplicationContext() != null) {
            JsonObject json = new JsonObject();
            json.addProperty("payload", token);

            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.UPDATE_SESSION_TOKEN, json.toString());
        }
    }

    public void sendViewWillAppear() {
        // Body is "{}"; it pairs with sendViewWillDisappear below.
        if (getReactApplicationContext() != null) {
            JsonObject json = new JsonObject();
            MLog.d(TAG, "sendViewWillAppear");

            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.VIEW_WILL_APPEAR, json.toString());
        }
    }

    public void sendViewWillDisappear() {
        // Body is "{}", the counterpart of sendViewWillAppear.
        if (getReactApplicationContext() != null) {
            JsonObject json = new JsonObject();
            MLog.d(TAG, "sendViewWillDisappear");

            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.VIEW_WILL_DISAPPEAR, json.toString());
        }
    }

    public void sendLoginSuccess() {
        // The body has is_vote set to true, a null payload and no is_live field, giving
        // {"is_vote":true,"payload":null}.
        if (getReactApplicationContext() != null) {
            JsonObject json = new JsonObject();
            json.addProperty("is_vote", true);
            json.add("payload", null);
            MLog.d(TAG, "sendLoginSuccess");

            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(Events.LOGIN_SUCCESSFUL, json.toString());
        }
    }
}
