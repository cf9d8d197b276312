/*
 * Publishes one article element through StandInServer's admin endpoint, reports a view of it with
 * ContentTracker, and waits until the server counts it. The @After method closes the LViS instance
 * so its state does not carry into the next test.
 */
package co.evrato.fancompanion.services.lvis;

import static org.junit.Assert.assertTrue;

import co.evrato.fancompanion.AppRun;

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
        // A nanoTime value is used as the id so it cannot collide with the show data's small ids,
        // which are kept under 1000.
        long id = System.nanoTime();
        StandInServer.start();
        StandInServer.admin("POST", "/admin/elements?event=e1",
                "{\"id\":" + id + ",\"type\":\"data\",\"content_type\":\"article\",\"custom_fields\":{}}");
        AppRun.subscribeAll();

        ContentTracker.view("e1", id);

        // The view reaches the server asynchronously. tracked returns the count as text, so the
        // check compares with "1".
        AppRun.idleUntil(() -> AppRun.tracked(id, "views").equals("1"));
        assertTrue(ContentTracker.isViewed(id));
    }
}
