package co.evrato.fancompanion.services.lvis;

import static org.junit.Assert.assertTrue;

import co.evrato.fancompanion.AppRun;
import co.evrato.mercury.tools.HttpTools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import uk.co.evrato.lvis.core.LViS;

/** A view as the grid sends it to the content tracker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentTrackerTest {

    @After
    public void close() {
        LViS.getInstance().close();
    }

    @Test
    public void viewIsRecorded() throws Exception {
        long id = System.nanoTime();
        StandInServer.start();
        StandInServer.admin("POST", "/admin/elements?event=e1",
                "{\"id\":" + id + ",\"type\":\"data\",\"content_type\":\"article\",\"custom_fields\":{}}");
        AppRun.subscribeAll();

        ContentTracker.view("e1", id);

        String query = ContentTracker.getBaseUrl()
                + "?query={getElements(projectId:\"\", eventId:\"e1\", elementsIds:" + id + ") {views}}";
        AppRun.idleUntil(() -> views(query) == 1);
        assertTrue(ContentTracker.isViewed(id));
    }

    private static int views(String query) {
        try {
            return new JSONObject(HttpTools.httpGet(query)).getJSONObject("data").getJSONArray("getElements").getJSONObject(0).getInt("views");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
