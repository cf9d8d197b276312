/*
 * Starts SplashActivity through AppRun.startSplash after changing StandInServer's config or
 * settings with admin POSTs, then acts on the dialog that appears. shown() returns the visible
 * dialog or null, so idleUntil can poll on it. assertHomeOpens polls until the splash starts
 * HomeActivity. The @After method posts an empty config after every test. Settings changes are
 * undone inside the test that makes them.
 */
package co.evrato.fancompanion.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;
import uk.co.evrato.lvis.core.LViS;

/** SplashActivity's start: the project chooser, the update prompt and the retry dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * The second project's uuid. After a choice, it is compared with LViS's project uuid to tell
     * which project was loaded.
     */
    private static final String SECOND = "0b9e6c1d-7a3f-4c2e-8d51-2f6a4e9b7c10";
    /**
     * Config with two projects on the same host. With more than one project, the splash offers a
     * chooser unless a deep link names a project.
     */
    private static final String TWO_PROJECTS = "{\"lvis\": {\"projects\": ["
            + "{\"name\": \"Fan Companion\", \"uuid\": \"6f1c2a52-5b7e-4d0e-9a55-3c1f0b7e2d41\", \"host\": \"https://lvis.example\"},"
            + "{\"name\": \"Fan Companion Rehearsal\", \"uuid\": \"" + SECOND + "\", \"host\": \"https://lvis.example\"}]}}";

    @After
    public void restoreConfig() throws Exception {
        // Runs after every test, even a failing one, so a config posted by one test does not reach
        // the next.
        StandInServer.admin("POST", "/admin/config", null);
    }

    @Test
    public void twoProjectsAreOfferedAndThePickedOneLoads() throws Exception {
        StandInServer.start();
        StandInServer.admin("POST", "/admin/config", TWO_PROJECTS);
        SplashActivity splash = AppRun.startSplash(new Intent()).get();
        // The chooser appears only after the config has loaded asynchronously.
        AppRun.idleUntil(() -> shown() != null);
        ListView list = ((AlertDialog) shown()).getListView();
        // One row per project, each showing the name, uuid and host in that order.
        assertEquals(2, list.getChildCount());
        assertEquals(List.of("Fan Companion", "6f1c2a52-5b7e-4d0e-9a55-3c1f0b7e2d41", "https://lvis.example"), AppRun.texts(list.getChildAt(0)));
        assertEquals(List.of("Fan Companion Rehearsal", SECOND, "https://lvis.example"), AppRun.texts(list.getChildAt(1)));

        // Picking the second row must load SECOND, which is checked on LViS after home opens.
        list.getChildAt(1).performClick();
        assertHomeOpens(splash);
        assertEquals(SECOND, LViS.getInstance().getProjectUuid());
    }

    @Test
    public void aDeepLinksProjectIdChoosesWithoutTheChooser() throws Exception {
        StandInServer.start();
        StandInServer.admin("POST", "/admin/config", TWO_PROJECTS);
        // The projectId query parameter of the VIEW intent selects the project directly.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/latest?projectId=" + SECOND));
        SplashActivity splash = AppRun.startSplash(link).get();
        assertHomeOpens(splash);
        // No dialog was ever created, so no chooser was shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(SECOND, LViS.getInstance().getProjectUuid());
    }

    @Test
    public void anOutdatedAppMustUpdateOrClose() throws Exception {
        StandInServer.start();
        // Sets a minimum version above the 3.0.1686 that StartTest finds as the app version, so
        // the update prompt must appear.
        StandInServer.admin("POST", "/admin/settings", "{\"all\": {\"android_min_version\": \"3.0.1687\"}}");
        SplashActivity splash;
        // The finally block lowers the minimum again even if the start or the wait fails. The
        // @After method resets only the config, not the settings.
        try {
            splash = AppRun.startSplash(new Intent()).get();
            AppRun.idleUntil(() -> shown() != null);
        } finally {
            StandInServer.admin("POST", "/admin/settings", "{\"all\": {\"android_min_version\": \"1.0\"}}");
        }
        AlertDialog prompt = (AlertDialog) shown();
        assertEquals("This version of The Big Stage app is no longer supported. Please update to keep watching along.",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Update", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Close", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the click's queued work so the activity's finish has taken effect before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Close ends the app without starting another screen such as the store.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineTheRetryDialogShowsAndRetryOnlineGoesOn() {
        // Going offline is simulated by clearing the active network info. The original value is
        // kept so it can be put back before retrying.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = AppRun.startSplash(new Intent()).get();
        AppRun.idleUntil(() -> shown() != null);
        assertEquals(List.of("No connection", "Please check your internet connection and try again.", "Retry"),
                AppRun.texts(shown().getWindow().getDecorView()));

        // Back online before Retry, so the retry can go on to home.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shown().findViewById(R.id.button).performClick();
        assertHomeOpens(splash);
    }

    @Test
    public void aFailedConfigLoadOffersRetry() throws Exception {
        StandInServer.start();
        // Makes the server fail config loads, so the splash shows the generic error with Retry.
        StandInServer.admin("POST", "/admin/config/fail", null);
        SplashActivity splash = AppRun.startSplash(new Intent()).get();
        AppRun.idleUntil(() -> shown() != null);
        assertEquals(List.of("Error", "Something went wrong. Please try again.", "Retry"),
                AppRun.texts(shown().getWindow().getDecorView()));

        // Restores a normal config before Retry so the second load succeeds.
        StandInServer.admin("POST", "/admin/config", null);
        shown().findViewById(R.id.button).performClick();
        assertHomeOpens(splash);
    }

    /**
     * A dialog that has been dismissed counts as none, so polling waits for one that is actually
     * on screen.
     */
    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void assertHomeOpens(SplashActivity splash) {
        // A one-element array lets the lambda keep the intent it found. getNextStartedActivity
        // removes the intent from Robolectric's queue, so calling it again would not return the
        // same one.
        Intent[] next = new Intent[1];
        AppRun.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
