/*
 * Opens "Report a problem" from the more menu and checks the screen against VoteLogger's log. The
 * history list must show the entries as they stood when it opened, newest first. The report button
 * must share an S3 URL whose object holds the same entries in log order. The test fetches the
 * upload back over HTTP, so it also needs the object to be readable at that URL.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.HomeActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.evrato.lvis.core.LViS;

/** The "Report a problem" item of the more menu: the vote log, and its upload to S3. */
@RunWith(RobolectricTestRunner.class)
public class ReportProblemTest {

    @After
    public void close() {
        LViS.getInstance().close();
    }

    @Test
    public void listsTheVoteLogNewestFirstAndSharesItsUpload() throws Exception {
        HomeActivity home = AppRun.startHome();
        // Waits for at least two log entries, so the order check below can tell newest-first from
        // oldest-first.
        AppRun.idleUntil(() -> VoteLogger.getLogs() != null && VoteLogger.getLogs().length() > 1);
        AppRun.tapTab(home, 4);
        // The more tab holds a pager; its second page is the menu list, held as the second child
        // fragment.
        Fragment menu = home.getTabFragments().get(4);
        ((ViewPager) menu.getView().findViewById(R.id.pager)).setCurrentItem(1);
        ListView more = (ListView) menu.getChildFragmentManager().getFragments().get(1).getView();
        int item = 0;
        while (!more.getAdapter().getItem(item).equals("Report a problem")) item++;
        // Clicks through performItemClick with the item's own view, the way a real tap would.
        more.performItemClick(more.getAdapter().getView(item, null, more), item, item);
        AppRun.idleUntil(() -> home.findViewById(R.id.history_list) != null);
        ListView history = home.findViewById(R.id.history_list);
        // The list holds the log as it was when the screen opened; the app may log on since.
        JSONArray logs = VoteLogger.getLogs();
        // Uses the number of rows the list shows rather than the log's length, since entries
        // logged after the screen opened do not appear.
        int shown = history.getCount();
        assertTrue(shown > 1);
        for (int i = 0; i < shown; i++) {
            // Row i must be log entry shown - 1 - i; with 3 rows, row 0 is entry 2 and row 2 is
            // entry 0.
            assertEquals(logs.getString(shown - 1 - i), history.getAdapter().getItem(i));
        }

        home.findViewById(R.id.button_report).performClick();
        Intent[] share = {null};
        // Skips any other started activities until a send intent appears.
        AppRun.idleUntil(() -> (share[0] = shadowOf(home).getNextStartedActivity()) != null && Intent.ACTION_SEND.equals(share[0].getAction()));
        String url = share[0].getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(url, url.startsWith("https://bigstage-vote-reports.s3.eu-west-1.amazonaws.com/android/session-"));
        // The stand-in S3 serves the object only when it was uploaded public-read.
        try (InputStream in = new URL(url).openStream()) {
            JsonArray uploaded = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
            // The upload keeps the log's own order, oldest first.
            for (int i = 0; i < shown; i++) assertEquals(logs.getString(i), uploaded.get(i).getAsString());
        }
    }
}
