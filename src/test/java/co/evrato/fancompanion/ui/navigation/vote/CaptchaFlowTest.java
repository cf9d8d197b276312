/*
 * A Robolectric test of vote registration through reCAPTCHA. The test plays JavaScript's
 * registration click on the React bridge, then reads the signer's request log on StandInServer to
 * see what each sign-in sent. A second HomeActivity, started while the stored registration ticket
 * is still in SecurePrefs, must sign in with that stored id. An LViS failure must show the vote
 * fragment's no connection screen, which goes away once LViS is restored. Afterwards LViS is
 * closed and the server's LViS state is reset.
 */
package co.evrato.fancompanion.ui.navigation.vote;

import static co.evrato.fancompanion.AppRun.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.support.v4.app.Fragment;
import android.view.View;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.mercury.tools.SecurePrefsTools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import uk.co.evrato.lvis.core.LViS;

/** The reCAPTCHA flow, which the default settings choose, with JavaScript's calls played by the test. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaFlowTest {

    @After
    public void close() throws Exception {
        LViS.getInstance().close();
        StandInServer.admin("POST", "/admin/lvis", null);
    }

    @Test
    public void aTokenSignsInItsStoredIdSignsInTheNextStartAndOfflineShowsNoConnection() throws Exception {
        HomeActivity home = AppRun.startHome();
        AppRun.voteScreen(home, "VoteRegistrationCaptcha");
        // Plays the registration click that JavaScript would send, with is_vote true and an empty
        // payload.
        RMApplication.reactBridge.onVoteRegistrationClick(js("{\"is_vote\":true,\"payload\":[]}"));
        AppRun.voteScreen(home, "Vote");
        // The ticket id kept in secure preferences after the first sign-in.
        String id = SecurePrefsTools.readString("key_registration_ticket");
        JsonObject request = lastRequest();
        assertEquals("{}", request.get("body").getAsString());
        // The first sign-in posts an empty body to /recaptcha/ followed by the captcha token, and
        // that token must differ from the stored id.
        String token = request.get("path").getAsString().substring("/recaptcha/".length());
        assertNotEquals(id, token);

        HomeActivity next = AppRun.startHome();
        AppRun.voteScreen(next, "Vote");
        // The next start skips the captcha and puts the stored id in the signer path instead.
        assertEquals("/recaptcha/" + id, lastRequest().get("path").getAsString());

        StandInServer.admin("POST", "/admin/lvis/fail", null);
        View offline = ((Fragment) next.getEvratoVoteFragment()).getView().findViewById(R.id.screen_no_connection);
        // Making LViS fail is expected to show the no connection screen on the vote fragment; the
        // test polls until it is visible.
        AppRun.idleUntil(() -> offline.getVisibility() == View.VISIBLE);
        StandInServer.admin("POST", "/admin/lvis", null);
        AppRun.voteScreen(next, "Vote");
        assertEquals(View.GONE, offline.getVisibility());
    }

    private static JsonObject lastRequest() throws Exception {
        JsonArray requests = StandInServer.admin("GET", "/admin/signer", null).getAsJsonArray("requests");
        return requests.get(requests.size() - 1).getAsJsonObject();
    }
}
