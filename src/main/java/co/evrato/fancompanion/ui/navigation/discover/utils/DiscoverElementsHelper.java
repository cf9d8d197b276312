/*
 * Builds query URLs for the content tracker's getElements endpoint, fetches and parses element
 * lists by tag, and resolves a saved DiscoverElement back to a playable grid cell. The tag flow
 * runs loadDiscoverElementsByTag on a worker thread, then fetchDiscoverElements, which builds the
 * URL with getRequest, does a blocking HTTP GET, reads the array under data.<tagKey> and posts the
 * list to the main thread. getKeyForTag produces both the alias written into the query and the key
 * read back from the response, so the two stay in step only while both go through it. The class
 * holds no state.
 */
package co.evrato.fancompanion.ui.navigation.discover.utils;

import android.os.Handler;
import android.os.Looper;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.model.DiscoverElement;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.services.lvis.ContentTracker;
import co.evrato.mercury.tools.GsonTools;
import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.tools.ThreadTools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.ResultCallback;

public class DiscoverElementsHelper
{
    /**
     * Called on the main thread by fetchDiscoverElements, with an empty list when fetching or
     * parsing throws.
     */
    public interface DiscoverElementsLoadingListener
    {
        void onDataLoaded(List<DiscoverElement> elements);
    }

    /**
     * Called on the main thread, only when getGridCell finds the element in its event's history.
     */
    public interface DiscoverElementsSearcherListener
    {
        void onElementFound(GridCell cell);
    }

    /**
     * Searches LViS's known events for the one whose id equals discoverElement.eventId and
     * subscribes to it. After the subscription succeeds, it scans that event's history for
     * elementId. If no event matches, the element is absent, or the subscription fails, the
     * listener is never called.
     */
    public static void getGridCell(final DiscoverElement discoverElement, final DiscoverElementsSearcherListener searcherListener)
    {
        List<Event> allEvents = LViS.getInstance().getAllEvents();

        for (final Event event : allEvents)
        {
            if (event.getId().equals(discoverElement.eventId))
            {
                // The history is read only inside onSuccess, after the subscription has completed.
                LViS.getInstance().subscribe(event, new ResultCallback()
                {
                    @Override
                    public void onSuccess(Object o)
                    {
                        List<Element> eventHistory = event.getHistory();

                        for (Element element : eventHistory)
                        {
                            if (element.getId() == discoverElement.elementId)
                            {
                                if (searcherListener != null)
                                {
                                    final GridCell cell = new GridCell(GridCell.Type.Square, event, element);
                                    // The cell is marked viewed here, before the listener receives
                                    // it.
                                    cell.view();

                                    // The post hands the cell to the listener on the UI thread,
                                    // whatever thread runs this callback.
                                    Handler mainHandler = new Handler(Looper.getMainLooper());

                                    Runnable myRunnable = new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            searcherListener.onElementFound(cell);
                                        }
                                    };
                                    mainHandler.post(myRunnable);
                                }

                                // element found, stop searching
                                return;
                            }
                        }
                    }
                    @Override
                    public void onFailed(String s)
                    {

                    }
                });
                // Only the first event with a matching id is subscribed; returning ends the loop.
                return;
            }
        }
    }

    /**
     * Maps an order_by value from the app setup to a sort field name, and unknown values fall back
     * to "publishedAt". For example, "element_title" gives "title" and "publication_date" gives
     * "publishedAt". A null orderBy throws NullPointerException from the string switch.
     */
    private static String getSortField(String orderBy)
    {
        switch (orderBy)
        {
            case "reverse_publication_date":
                return "reversePublishedAt";
            case "custom_field":
                return "customOrder";
            case "element_title":
                return "title";
        }

        return "publishedAt";
    }

    /**
     * Strips every character that is not an ASCII letter or digit, so "Match Day!" becomes
     * "MatchDay" and can serve as the field alias. Tags that differ only in punctuation or spaces
     * map to the same key.
     */
    public static String getKeyForTag(String tag)
    {
        return tag.replaceAll("[^a-zA-Z0-9]", "");
    }

    /**
     * Builds the URL for one tag. The limit is clamped so that only 1 to 19 pass through: 5 stays
     * 5, while 0, 20 and 25 all become 20. The tag is inserted inside quotes as given.
     */
    public static String getRequest(String filterByTag, final String orderBy, int limit)
    {
        // The quotes make the project uuid a string literal in the query.
        String projectId = "\"" + LViS.getInstance().getProjectUuid() + "\"";
        String baseUrl = ContentTracker.getBaseUrl() + "?query=";

        String tagKey = getKeyForTag(filterByTag);
        String sortField = getSortField(orderBy);

        String quoted = "\"" + filterByTag + "\"";

        // The query has the shape {key:getElements(projectId:"…", tags: ["tag"], limit: N,
        // sortBy:field){tags, …}}, and the response carries it back under data.key.
        String fieldValue = "{" +
                "" + tagKey + ":" +
                "getElements(" +
                "projectId:" + projectId + ", " +
                "tags: [" + quoted + "], " +
                "limit: " + (limit > 0 && limit < 20 ? limit : 20) + ", " +
                "sortBy:" + sortField +
                "){" +
                "tags, contentType, title, heroImageUrl, eventId, elementId" +
                "}"
                + "}";

        String url = baseUrl + fieldValue;
        return url;
    }

    /**
     * Puts one aliased getElements field per category into a single query. Each field's limit is
     * max_carousel_items as stored, with no clamping. An empty category list yields "{}", and two
     * categories whose tags give the same key produce duplicate aliases.
     */
    public static String getRequest(List<AppSetup.DiscoverCategory> categories)
    {
        String projectId = "\"" + LViS.getInstance().getProjectUuid() + "\"";
        String baseUrl = ContentTracker.getBaseUrl() + "?query=";

        String maxItems = AppSetup.getString("max_carousel_items");

        String fieldValue = "{";
        String tagKey, sortField, quoted;

        for (AppSetup.DiscoverCategory category : categories)
        {
            tagKey = getKeyForTag(category.filter_by_tag);
            sortField = getSortField(category.order_by);

            quoted = "\"" + category.filter_by_tag + "\"";

            // No separator is added between fields, so two categories give
            // "{a:getElements(…){…}b:getElements(…){…}}".
            fieldValue += "" + tagKey + ":" +
                    "getElements(" +
                    "projectId:" + projectId + ", " +
                    "tags: [" + quoted + "], " +
                    "limit: " + maxItems + ", " +
                    "sortBy:" + sortField +
                    "){" +
                    "tags, contentType, title, heroImageUrl, eventId, elementId" +
                    "}"
            ;
        }

        fieldValue += "}";

        return baseUrl + fieldValue;
    }

    /**
     * Returns at once, leaving the blocking HTTP call on the shared worker. Note the argument
     * order: this method takes limit before orderBy, while fetchDiscoverElements takes orderBy
     * first.
     */
    public static void loadDiscoverElementsByTag(
            final String filterByTag, final int limit, final String orderBy, final DiscoverElementsLoadingListener listener)
    {
        ThreadTools.getWorker().submit(new Runnable()
        {
            @Override
            public void run()
            {
                fetchDiscoverElements(filterByTag, orderBy, limit, listener);
            }
        });
    }

    /**
     * Runs on the worker thread. Any exception from building the URL onward, including a null
     * orderBy, lands in the catch block below.
     */
    private static void fetchDiscoverElements(final String filterByTag,
                                              final String orderBy,
                                              final int limit,
                                              final DiscoverElementsLoadingListener listener)
    {
        try
        {
            String url = getRequest(filterByTag, orderBy, limit);
            final String response = HttpTools.httpGet(url);

            final JsonParser parser = GsonTools.getJsonParser();
            JsonObject responseFromServer = parser.parse(response).getAsJsonObject();
            JsonObject data = responseFromServer.get("data").getAsJsonObject();
            // If data has no member under this key, get returns null and the call throws, which
            // sends the flow to the catch path.
            JsonArray elements = data.get(getKeyForTag(filterByTag)).getAsJsonArray();

            // The anonymous TypeToken subclass carries the generic List<DiscoverElement> type for
            // Gson. The null check below stops the listener being called with a null list.
            final List<DiscoverElement> parsedElements = Enmasse.getGson().fromJson(
                    elements, new TypeToken<List<DiscoverElement>>()
                    {
                    }.getType()
            );

            // An empty result reaches the listener too, so its screen stops loading.
            if (listener != null && parsedElements != null)
            {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dispatchDataLoaded(listener, parsedElements);
                    }
                });
            }
        }
        catch (Exception e)
        {
            // Network, parse and missing-key failures are logged, and the listener gets an empty
            // list, so its screen stops loading.
            e.printStackTrace();
            if (listener != null)
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dispatchDataLoaded(listener, new ArrayList<DiscoverElement>());
                    }
                });
            }
        }
    }

    /**
     * The one method through which both the success path and the failure path reach the listener.
     */
    private static void dispatchDataLoaded(DiscoverElementsLoadingListener listener, List<DiscoverElement> parsedElements)
    {
        listener.onDataLoaded(parsedElements);
    }
}
