package co.evrato.fancompanion.services.lvis;

import static org.junit.Assert.assertEquals;

import co.evrato.fancompanion.AppRun;
import co.evrato.mercury.tools.HttpTools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

/** Views and reactions at the content tracker stand-in, as the grid sends and reads them. */
@RunWith(RobolectricTestRunner.class)
public class ContentTrackerTest {

    @After
    public void close() {
        LViS.getInstance().close();
        ContentTracker.cacheObserver = null;
    }

    @Test
    public void viewAndReactionAreRecordedAndReadBack() throws Exception {
        long id = System.nanoTime();
        StandInServer.start();
        StandInServer.admin("POST", "/admin/elements?event=e1",
                "{\"id\":" + id + ",\"type\":\"data\",\"content_type\":\"article\",\"custom_fields\":{\"reactions_set\":1}}");
        Event event = AppRun.subscribeAll().stream().filter(e -> e.getId().equals("e1")).findFirst().orElseThrow();
        Element element = event.getHistory().get(event.getHistory().size() - 1);

        ContentTracker.view("e1", id);
        ContentTracker.sendReaction("e1", id, 0, 0, -1);
        ContentTracker.sendReaction("e1", id, 0, 2, 0);
        boolean[] loaded = {false};
        ContentTracker.cacheObserver = (observable, history) -> loaded[0] = true;
        ContentTracker.getCache().clear();
        ContentTracker.getReactionsResults(event, element);
        AppRun.idleUntil(() -> loaded[0]);

        assertEquals(id, element.getId());
        assertEquals("{\"wow\":1}", ContentTracker.getReactionsResults(event, element).toString());
        String views = HttpTools.httpGet(ContentTracker.getBaseUrl()
                + "?query={getElements(projectId:\"\", eventId:\"e1\", elementsIds:" + id + ") {views}}");
        assertEquals(1, new JSONObject(views).getJSONObject("data").getJSONArray("getElements").getJSONObject(0).getInt("views"));
    }
}
