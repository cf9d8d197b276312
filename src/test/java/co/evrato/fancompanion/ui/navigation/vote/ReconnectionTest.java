/*
 * A Robolectric test that ends LViS connections soon after they start, again and again, until the
 * Auth0 vote flow shows a VoteErrorFragment. It then checks the error text and the analytics hit
 * sent with it. Setup sets reconnection_attempts_maximum to 1, adds an auth0 entry to the assets
 * and zeroes the static attempt count. Teardown closes LViS, resets the server's LViS and assets,
 * passes the saved settings back to changeSettings and zeroes the count again.
 */
package co.evrato.fancompanion.ui.navigation.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.vote.evrato.IEvratoVote;
import co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.VoteErrorFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.ReconnectionValidator;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.lvis.core.LViS;

/** LViS connections that end soon after they start, in the Auth0 flow (assets with "auth0"), one short session allowed. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectionTest {

    /**
     * The value changeSettings returned in setup, passed back to it after the test.
     */
    private String settings;

    @Before
    public void auth0FlowWithOneShortSessionAllowed() throws Exception {
        settings = AppRun.changeSettings("{\"reconnection_attempts_maximum\":1}");
        StandInServer.admin("POST", "/admin/assets", "{\"auth0\":[{\"data\":\"https://signer.example/auth0\"}]}");
        // The count lives in statics, which Robolectric keeps from earlier tests.
        ReconnectionValidator.reconnectionAttempts = 0;
    }

    @After
    public void close() throws Exception {
        LViS.getInstance().close();
        StandInServer.admin("POST", "/admin/lvis", null);
        StandInServer.admin("POST", "/admin/assets", null);
        AppRun.changeSettings(settings);
        ReconnectionValidator.reconnectionAttempts = 0;
    }

    @Test
    public void tooManyShortSessionsBlockSignInWithAnErrorThatAnalyticsHear() throws Exception {
        // Clears earlier hits, so the last hit read below is one this test caused.
        GoogleAnalytics.getHits().clear();
        HomeActivity home = AppRun.startHome();
        IEvratoVote flow = home.getEvratoVoteFragment();
        AppRun.idleUntil(() -> flow.getDetailFragment() != null);
        int sessions = 0;
        // Each pass makes LViS fail, waits for the detail fragment to go, restores LViS and waits
        // for a new one. A fourth pass fails the test.
        while (!(flow.getDetailFragment() instanceof VoteErrorFragment)) {
            assertTrue("not blocked after " + sessions + " short sessions", ++sessions <= 3);
            StandInServer.admin("POST", "/admin/lvis/fail", null);
            AppRun.idleUntil(() -> flow.getDetailFragment() == null);
            StandInServer.admin("POST", "/admin/lvis", null);
            AppRun.idleUntil(() -> flow.getDetailFragment() != null);
        }
        assertTrue(AppRun.texts(((Fragment) flow.getDetailFragment()).getView()).contains(AppSetup.getString("text_vote_error_session_signing")));

        Map<String, String> hit = GoogleAnalytics.getHits().get(GoogleAnalytics.getHits().size() - 1);
        assertEquals(AppSetup.getString("text_vote_error_reports_ga_id"), hit.get("&tid"));
        // The hit's category, action and label, joined with spaces, must read Android,
        // EnmasseSessionSigningError and the current Enmasse session id.
        assertEquals("Android EnmasseSessionSigningError " + Enmasse.getInstance().getSessionId(), hit.get("&ec") + " " + hit.get("&ea") + " " + hit.get("&el"));
    }
}
