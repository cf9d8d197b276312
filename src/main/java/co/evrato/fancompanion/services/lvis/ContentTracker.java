/*
 * Records which elements the user viewed and which reaction they picked, keeping both in
 * preferences and sending mutation requests to a base URL read from the LViS assets. It also reads
 * reaction totals back from that URL. Every network call runs on one single-thread executor, so
 * queued requests run one at a time in the order they were submitted. Reaction totals are cached
 * per event with a fetch timestamp: getReactionsResults queues a refresh and returns at once with
 * what the cache already holds, and cacheObserver, when set, is told after each refresh. Call init
 * before the first load so the refresh interval comes from app setup.
 */
package co.evrato.fancompanion.services.lvis;

import android.text.TextUtils;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.StringTools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

public class ContentTracker
{
    //==============================================================================================
    // TYPES
    //==============================================================================================

    public static class CacheEntry
    {

        /**
         * Pairs one event's reaction objects, keyed by element id, with the wall-clock millisecond
         * time they were stored; loadReactions compares that time with the refresh interval.
         */
        public CacheEntry(long timestamp, Map<Long, JSONObject> value)
        {
            this.timestamp = timestamp;
            this.value = value;
        }

        public long timestamp;
        public Map<Long, JSONObject> value;
    }

    //==============================================================================================
    // CONSTANTS
    //==============================================================================================

    private static final String TAG = ContentTracker.class.getSimpleName();
    /**
     * Preference key for a string set of viewed element ids stored as decimal text, for example 42
     * stored as "42".
     */
    public static final String KEY_VIEWED_ELEMENTS = "key_viewed_elements";
    /**
     * Preference key for a JSON object string that maps element id text to the chosen reaction
     * index, for example {"42":1}.
     */
    public static final String KEY_REACTED_ELEMENTS = "key_reacted_elements";

    //==============================================================================================
    // MEMBERS
    //==============================================================================================

    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Written only from the executor thread but read from the caller's thread in
     * getReactionsResults, hence synchronized.
     */
    private static final Map<String, CacheEntry> cache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Minimum age in seconds a cached event entry must reach before loadReactions fetches it
     * again; init may replace the default of 30.
     */
    public static int UPDATE_REACTIONS_FREQUENCY_SECONDS = 30;

    //==============================================================================================
    // CLASS METHODS
    //==============================================================================================

    static Map getCache()
    {
        // Returns the live synchronized map itself, so package code sees and changes the same
        // entries.
        return cache;
    }

    public static void init()
    {
        try
        {
            // If the setting is missing or not an integer, the exception is printed and the
            // current value stays.
            UPDATE_REACTIONS_FREQUENCY_SECONDS = Integer.valueOf(AppSetup.getString("update_reactions_frequency"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String getBaseUrl()
    {
        // Stays empty when the "content-tracker" asset is absent, has no entries or has no "data"
        // value, and callers then use the empty string as the URL.
        String baseUrl = "";

        try
        {
            JsonArray array = LViS.getInstance().getAssets().getAsJsonArray("content-tracker");
            // Only the first entry of the asset array is read.
            JsonObject o = array.get(0).getAsJsonObject();

            baseUrl = o.get("data").getAsString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return baseUrl;
    }

    private static String buildMutation(String update)
    {
        // Wraps the update in a JSON body; for example, the update a(x:1) becomes
        // {"query":"mutation{a(x:1)}"}.
        String query = "{\"query\":"
                + "\"mutation{"
                + update
                + "}\"}";

        return query;
    }

    private static String buildViewMutation(String eventId, long elementId)
    {
        // The numeric element id goes in unquoted, while the project and event ids are passed
        // through wrapWithQuotes.
        String update = "updateElementViews("
            + "projectId:" + StringTools.wrapWithQuotes(LViS.getInstance().getProjectUuid())
            + ",eventId:" + StringTools.wrapWithQuotes(eventId)
            + ",elementId:" + elementId
            + ")";

        return buildMutation(update);
    }

    public static void view(final String eventId, final long elementId)
    {
        // The caller returns at once, and the preference write and the post happen later on the
        // shared executor.
        executor.execute(new Runnable()
        {
            @Override
            public void run() {
                try
                {
                    // Only the executor thread runs this read-modify-write, so two view calls
                    // cannot interleave and lose an id.
                    Set<String> viewed = PrefsTools.readSet(KEY_VIEWED_ELEMENTS);

                    String elementIdString    = String.valueOf(elementId);
                    viewed.add(elementIdString);

                    // The id is saved before the post, so isViewed reports true even when the
                    // request fails.
                    PrefsTools.writeSet(KEY_VIEWED_ELEMENTS, viewed);

                    HttpTools.httpPost(getBaseUrl(), buildViewMutation(eventId, elementId));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Reads preferences on the caller's thread, so a view still waiting in the executor queue is
     * reported as not viewed.
     */
    public static boolean isViewed(long elementId)
    {
        Set<String> viewed = PrefsTools.readSet(KEY_VIEWED_ELEMENTS);

        String elementIdString    = String.valueOf(elementId);

        return viewed.contains(elementIdString);
    }

    private static String buildReactionMutation(int setIndex, String eventId, long elementId, int newIndex, int oldIndex)
    {
        // newIndex and oldIndex index into the set chosen by setIndex, and -1 leaves out that
        // argument. For example, new 2 and old -1 sends only the third reaction's name as
        // newReaction, while a change from 0 to 1 sends both fields.
        List<AppSetup.Reaction> reactions = AppSetup.getReactionSets().get(setIndex);

        String update = "updateElementReactions("
            + "userId:" + StringTools.wrapWithQuotes(Enmasse.getInstance().getSessionId())
            + ",projectId:" + StringTools.wrapWithQuotes(LViS.getInstance().getProjectUuid())
            + ",eventId:" + StringTools.wrapWithQuotes(eventId)
            + ",elementId:" + elementId
            + ((newIndex != -1) ? (",newReaction:" + StringTools.wrapWithQuotes(reactions.get(newIndex).name)) : (""))
            + ((oldIndex != -1) ? (",oldReaction:" + StringTools.wrapWithQuotes(reactions.get(oldIndex).name)) : (""))
            + ")";

        return buildMutation(update);
    }

    public static void sendReaction(final String eventId, final long elementId, final int setIndex, final int newIndex, final int oldIndex)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String reactedString = PrefsTools.readString(KEY_REACTED_ELEMENTS);

                    JSONObject reactions;

                    // An empty stored string means no reactions yet, so the code starts a fresh
                    // object instead of parsing.
                    if(TextUtils.isEmpty(reactedString))
                    {
                        reactions = new JSONObject();
                    }
                    else
                    {
                        reactions = new JSONObject(reactedString);
                    }

                    // Replaces any earlier index for this element; a newIndex of -1 is stored as
                    // -1, which getReaction returns exactly as it would for no stored reaction.
                    reactions.put(String.valueOf(elementId), newIndex);

                    PrefsTools.writeString(KEY_REACTED_ELEMENTS, reactions.toString());

                    HttpTools.httpPost(getBaseUrl(), buildReactionMutation(setIndex, eventId, elementId, newIndex, oldIndex));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queries a single element and passes the first object of the getElements array, which holds
     * its reactions field, to observer.update with a null Observable, on the executor thread. A
     * response without data or with an empty array is printed and the observer is not called.
     */
    public static void fetchReactions(final String eventId, final long elementId, final Observer observer)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String projectId = "\"" + LViS.getInstance().getProjectUuid() + "\"";
                    String quotedEventId = "\"" + eventId + "\"";

                    // elementsIds is given one bare number here, whereas loadReactions sends a
                    // bracketed list.
                    String resp = HttpTools.httpGet(getBaseUrl() + "?query={getElements(projectId:" + projectId + ", eventId:" + quotedEventId + ", elementsIds:" + elementId + ") {reactions}}");

                    JSONObject r = new JSONObject(String.valueOf(resp));
                    JSONObject elements =  r.getJSONObject("data");

                    JSONArray array = elements.getJSONArray("getElements");

                    JSONObject reactions = array.getJSONObject(0);

                    observer.update(null, reactions);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the locally stored reaction index, or -1 when none is stored or the stored text
     * cannot be parsed.
     */
    public static int getReaction(long elementId)
    {
        int ret = -1;

        try
        {
            String reactedString = PrefsTools.readString(KEY_REACTED_ELEMENTS);

            JSONObject reactions;

            if(TextUtils.isEmpty(reactedString))
            {
                reactions = new JSONObject();
            }
            else
            {
                reactions = new JSONObject(reactedString);
            }

            if(reactions.has(String.valueOf(elementId)))
            {
                ret = reactions.getInt(String.valueOf(elementId));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Optional listener that loadReactions calls on the executor thread after each successful
     * refresh, passing the event's history list as the argument.
     */
    public static Observer cacheObserver;
    /**
     * Fetches reactions for up to the first twenty history elements of an event and stores them in
     * the cache, unless the event's entry is newer than the refresh interval.
     */
    private static void loadReactions(final Event event)
    {
        executor.execute(
            new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // return if already in cache within defined time interval
                        if (cache.containsKey(event.getId()) && System.currentTimeMillis() - cache.get(event.getId()).timestamp < UPDATE_REACTIONS_FREQUENCY_SECONDS * 1000)
                        {
                            // A fresh entry means no request is sent, and cacheObserver is not
                            // notified either.
                            return;
                        }

                        List<Element> elements = event.getHistory();

                        StringBuilder s = new StringBuilder();

                        // Joins the element ids with commas and no trailing comma; ids 5, 9 and 12
                        // give "5,9,12".
                        for (int i = 0; i < elements.size(); ++i)
                        {
                            Element element = elements.get(i);
                            s.append(element.getId());

                            if (i < elements.size() - 1)
                            {
                                s.append(",");
                            }
                        }

                        String projectId = "\"" + LViS.getInstance().getProjectUuid() + "\"";
                        String quotedEventId = "\"" + event.getId() + "\"";

                        String resp = HttpTools.httpGet(getBaseUrl() + "?query={getElements(projectId:" + projectId + ", eventId:" + quotedEventId + ", elementsIds:[" + s + "], limit:20) {elementId, reactions}}");

                        Map<Long, JSONObject> map = new HashMap<>();

                        JSONObject r = new JSONObject(String.valueOf(resp));
                        JSONObject elementsResp = r.getJSONObject("data");

                        JSONArray x = elementsResp.getJSONArray("getElements");

                        for (int i = 0; i < x.length(); ++i)
                        {
                            JSONObject o = x.getJSONObject(i);

                            // Each result is keyed by its elementId as a long, and a repeated id
                            // keeps the last object.
                            map.put(o.getLong("elementId"), o.getJSONObject("reactions"));
                        }

                        // The whole entry is replaced with a new timestamp. On failure the old
                        // entry stays with its old timestamp, so the next call tries again as soon
                        // as that entry is stale.
                        cache.put(event.getId(), new CacheEntry(System.currentTimeMillis(), map));

                        if (cacheObserver != null)
                        {
                            cacheObserver.update(null, elements);
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        );
    }

    public static JSONObject getReactionsResults(Event event, Element element)
    {
        JSONObject reactions = null;

        // The load runs asynchronously, so the lookup below sees only earlier results; on the
        // first call for an event it returns null, and the refreshed data arrives through
        // cacheObserver.
        loadReactions(event);

        if(cache.containsKey(event.getId()))
        {
            // Yields null when the element was not in the last response for this event.
            reactions = cache.get(event.getId()).value.get(element.getId());
        }

        return reactions;
    }
}
