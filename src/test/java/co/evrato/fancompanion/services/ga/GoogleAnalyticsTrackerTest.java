/*
 * Checks that starting the home screen and tapping its third tab send six analytics hits in a
 * fixed order. Each recorded hit map is cut down to its tracking id, hit type, event category and
 * event action, joined by spaces. String.join writes a missing field as the text null, which is
 * why the screenview rows end in "null null".
 */
package co.evrato.fancompanion.services.ga;

import static org.junit.Assert.assertEquals;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.ui.HomeActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsTrackerTest {

    @Test
    public void startAndATabTapSendTheirHits() {
        // Hits recorded by an earlier test in the same process would otherwise be counted here and
        // shift the expected list.
        GoogleAnalytics.getHits().clear();
        HomeActivity home = AppRun.startHome();
        AppRun.tapTab(home, 2);
        // Index 2 is the third tab, Vote in StartTest's caption list, which gives the "Nav Vote"
        // event. Hits arrive asynchronously, so this polls until all six are there.
        AppRun.idleUntil(() -> GoogleAnalytics.getHits().size() >= 6);

        String app = AppSetup.getString("ga_id_android");
        List<String> hits = new ArrayList<>();
        // Holds the hit list's monitor while copying it, so the copy is taken under the same lock
        // as any other code that synchronizes on that list.
        synchronized (GoogleAnalytics.getHits()) {
            for (Map<String, String> hit : GoogleAnalytics.getHits()) {
                hits.add(String.join(" ", hit.get("&tid"), hit.get("&t"), hit.get("&ec"), hit.get("&ea")));
            }
        }
        // The two screenviews go to different tracking ids, the app's and the shop's, both read
        // from AppSetup strings. The events all use the app's id.
        assertEquals(List.of(app + " screenview null null", AppSetup.getString("shop_ga_android") + " screenview null null",
                app + " event Splash Screen View", app + " event Grid View", app + " event Header Impression", app + " event Nav Vote"), hits);
    }
}
