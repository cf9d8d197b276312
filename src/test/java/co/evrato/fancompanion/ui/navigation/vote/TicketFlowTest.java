/*
 * Drives the ticket sign-in of the vote tab end to end under Robolectric, with the test making
 * JavaScript's bridge calls itself. Settings with an empty reCAPTCHA site key make the app show
 * VoteRegistrationTwilio. A saved ticket is then sent to StandInServer's signer and voting runs on
 * it. After the server revokes the ticket, the next start of voting clears the stored ticket,
 * shows an error dialog and stays on the registration screen. The @Before and @After methods
 * change the global settings only for the length of each test.
 */
package co.evrato.fancompanion.ui.navigation.vote;

import static co.evrato.fancompanion.AppRun.emitted;
import static co.evrato.fancompanion.AppRun.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.react.ui.vote.VoteRegistrationFragment;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteHelper;
import co.evrato.mercury.tools.SecurePrefsTools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;

/** The ticket flow, chosen by settings without a reCAPTCHA site key, with JavaScript's calls played by the test. */
@RunWith(RobolectricTestRunner.class)
public class TicketFlowTest {

    /**
     * Unique per run, so the signer's request log and the revocation touch only this test's
     * ticket, even though StandInServer keeps its state across tests.
     */
    private final String ticket = "ticket-" + System.nanoTime();
    private String settings;

    @Before
    public void withoutSiteKey() throws Exception {
        // Keeps what changeSettings hands back, so close() can pass it in again and later tests
        // see the earlier settings.
        settings = AppRun.changeSettings("{\"android_recaptcha_site_key\":\"\"}");
    }

    @After
    public void close() throws Exception {
        // Shuts the LViS singleton down before the settings are put back, so startHome in the next
        // test does not find this session.
        LViS.getInstance().close();
        AppRun.changeSettings(settings);
    }

    @Test
    public void aTicketSignsTheUserInToVoteUntilTheSignerRejectsIt() throws Exception {
        HomeActivity home = AppRun.startHome();
        AppRun.voteScreen(home, "VoteRegistrationTwilio");

        // The ticket arrives as the first element of the payload array, the way the React side
        // sends it.
        RMApplication.reactBridge.onSaveRegistrationTicket(js("{\"is_vote\":true,\"payload\":[\"" + ticket + "\"]}"));
        // Requires exactly one login-successful event; a second emission would keep this condition
        // false.
        AppRun.idleUntil(() -> emitted(home, "login-successful").size() == 1);
        // The newest entry in the signer's log, which must be the sign request that this save
        // triggered.
        JsonObject request = lastRequest();
        assertEquals("/twilio/" + LViS.getInstance().getProjectUuid() + "/sign", request.get("path").getAsString());
        assertEquals("{\"ticket\":\"" + ticket + "\"}", request.get("body").getAsString());

        // Voting starts, and the Vote screen must replace the registration screen before JS
        // reports it rendered and casts a vote.
        RMApplication.reactBridge.onStartVoting(js("{\"is_vote\":true,\"payload\":[]}"));
        AppRun.voteScreen(home, "Vote");
        RMApplication.reactBridge.onJsRendered(js("{\"is_live\":false,\"is_vote\":true,\"payload\":[]}"));
        RMApplication.reactBridge.onVote(js("{\"is_live\":false,\"is_vote\":true,\"payload\":[5]}"));
        // Its results come back in the poll's update, which also renews the vote screen.
        AppRun.idleUntil(() -> !emitted(home, "results").isEmpty());
        // The payload [5] comes back as "[5, 1]", so "voted" is not a plain echo of what JS sent.
        assertEquals(List.of("[5, 1]"), emitted(home, "voted"));

        // The signer no longer takes the ticket: code 16, and the app forgets it.
        StandInServer.admin("POST", "/admin/signer/revoke", "{\"ticket\":\"" + ticket + "\"}");
        // With the ticket revoked, starting voting again must send the app back to
        // VoteRegistrationTwilio.
        RMApplication.reactBridge.onStartVoting(js("{\"is_vote\":true,\"payload\":[]}"));
        AppRun.voteScreen(home, "VoteRegistrationTwilio");
        // Once the app forgets the ticket, the stored value reads back empty.
        assertEquals("", SecurePrefsTools.readString("key_registration_ticket"));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // The dialog's texts are gathered from its whole decor view, so the message may sit in any
        // child view.
        assertTrue(AppRun.texts(error.getWindow().getDecorView()).contains("This registration is no longer valid. Please register again."));
        // The user is signed out: the poll's next update (more time) brings no vote screen back.
        StandInServer.admin("POST", "/admin/elements?event=e2", "{\"id\":204,\"duration\":7200}");
        List<Event> votes = home.getVoteEvents();
        // Waits until the last vote event's element reports the new 7200 duration, which shows the
        // update reached the app, before checking which screen is shown.
        AppRun.idleUntil(() -> VoteHelper.getVoteElement(votes.get(votes.size() - 1)).getDuration() == 7200);
        assertTrue(home.getEvratoVoteFragment().getDetailFragment() instanceof VoteRegistrationFragment);
    }

    /**
     * Reads StandInServer's record of signer requests; the last array entry is the most recent one
     * and holds the path and body as strings.
     */
    private static JsonObject lastRequest() throws Exception {
        JsonArray requests = StandInServer.admin("GET", "/admin/signer", null).getAsJsonArray("requests");
        return requests.get(requests.size() - 1).getAsJsonObject();
    }
}
