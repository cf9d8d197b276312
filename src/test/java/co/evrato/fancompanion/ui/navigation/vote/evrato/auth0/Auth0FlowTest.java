/*
 * Drives the vote tab's Auth0 flow with the test acting as the browser. logIn() reads the
 * authorize URL the app tried to open, asks StandInServer's login page to log in as an email, and
 * hands the redirect back through WebAuthProvider.resume. The first test walks an unconfirmed
 * account through the thanks screen, logout and the confirm-email error to the vote screen. The
 * second shows votes kept per identity and a rotated key forcing a new login; the third recreates
 * an error screen. shown() waits for a screen of the wanted type whose view differs from the
 * previous one.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.auth0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteHelper;

import com.auth0.android.provider.WebAuthProvider;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableNativeMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;

/** The vote tab's Auth0 flow, with the run as the browser of Auth0's login page. */
@RunWith(RobolectricTestRunner.class)
public class Auth0FlowTest {

    /**
     * The emails are unique per run, so confirmations and counted votes from earlier tests on the
     * same server do not carry into this one.
     */
    private final String ann = "ann" + System.nanoTime() + "@example.com";
    private final String cara = "cara" + System.nanoTime() + "@example.com";

    @Before
    public void auth0Project() throws Exception {
        StandInServer.start();
        // Gives the project a content-tracker endpoint and an auth0 asset; the tests cast the vote
        // tab's fragment to Auth0VoteFragment on that basis.
        StandInServer.admin("POST", "/admin/assets",
                "{\"content-tracker\":[{\"data\":\"https://tracker.example/graphql\"}],\"auth0\":[{\"data\":\"https://signer.example/auth0\"}]}");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.chrome";
        browser.activityInfo.name = "com.google.android.apps.chrome.Main";
        // Lets the PackageManager resolve a browser for https view intents, so the app has an
        // activity to start for Auth0's login page and logIn() has an intent to read.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://auth0.com")), browser);
    }

    @After
    public void close() throws Exception {
        // Resets the assets set up in auth0Project before the LViS session is closed.
        StandInServer.admin("POST", "/admin/assets", null);
        LViS.getInstance().close();
    }

    @Test
    public void unconfirmedEmailGetsThanksThenTheErrorUntilConfirmed() throws Exception {
        HomeActivity home = AppRun.startHome();
        AppRun.tapTab(home, 2);
        Auth0VoteFragment flow = (Auth0VoteFragment) home.getEvratoVoteFragment();
        // Passing null accepts the first login screen that appears.
        View login = shown(flow, VoteLoginRegistrationFragment.class, null);
        assertEquals(List.of("Register to vote", "Create a free account to vote for your favourite acts. It only takes a minute.",
                "Log in or register"), AppRun.texts(login));

        login.findViewById(R.id.vote_register_button).performClick();
        // ann is not confirmed yet, so this login ends on the thanks screen.
        logIn(home, ann);
        View thanks = shown(flow, VoteThanksForRegistrationFragment.class, null);
        assertEquals("Thanks for registering!", AppRun.texts(thanks).get(0));

        // Log out asks first; its OK goes back to the login screen.
        thanks.findViewById(R.id.vote_logout).performClick();
        // Lets the logout click post its dialog before the dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(List.of("Log out", "Are you sure you want to log out? You'll need to log in again to vote.", "Cancel", "Log out"),
                AppRun.texts(dialog.findViewById(R.id.title).getRootView()));
        dialog.findViewById(R.id.ok).performClick();
        // The old view is passed in, so the wait ends only on a newly created login screen.
        login = shown(flow, VoteLoginRegistrationFragment.class, login);
        assertFalse(dialog.isShowing());

        login.findViewById(R.id.vote_register_button).performClick();
        logIn(home, ann);
        thanks = shown(flow, VoteThanksForRegistrationFragment.class, thanks);
        // The thanks button starts another login; while the email is still unconfirmed, that login
        // ends on the error screen.
        thanks.findViewById(R.id.vote_register_thanks_button).performClick();
        logIn(home, ann);
        View error = shown(flow, VoteErrorFragment.class, null);
        assertEquals(List.of("Something went wrong", "Please confirm your email address using the link we sent you, then try again.",
                "Try again", "Log in again"), AppRun.texts(error));

        StandInServer.admin("POST", "/admin/auth0/confirm?email=" + ann, null);
        // After the confirmation, "Try again" starts a fresh login that reaches the vote screen
        // for poll 204.
        tap(error, "Try again");
        logIn(home, ann);
        shown(flow, MultiUserVoteFragment.class, null);
        assertEquals(204, ((MultiUserVoteFragment) flow.getDetailFragment()).getElement().getId());
    }

    @Test
    public void eachIdentityVotesAndSeesItsOwnVotes() throws Exception {
        // Both emails are confirmed up front, so each login goes straight to the vote screen.
        StandInServer.admin("POST", "/admin/auth0/confirm?email=" + ann, null);
        StandInServer.admin("POST", "/admin/auth0/confirm?email=" + cara, null);
        HomeActivity home = AppRun.startHome();
        AppRun.tapTab(home, 2);
        Auth0VoteFragment flow = (Auth0VoteFragment) home.getEvratoVoteFragment();
        shown(flow, VoteLoginRegistrationFragment.class, null).findViewById(R.id.vote_register_button).performClick();
        logIn(home, ann);
        View vote = shown(flow, MultiUserVoteFragment.class, null);
        // A new identity starts with no votes in the screen's payload.
        assertEquals("[]", payload(vote).get("votes").getAsString());

        // Baseline count of stored votes, since the server keeps those from earlier tests; the
        // first new entry is at index known.
        int known = votes().size();
        // Two arrays are sent. The server counts the first, [2,5], for poll 204, and the redrawn
        // screen later shows both flattened as [2, 5, 1, 1].
        RMApplication.reactBridge.onMultivote(js("{\"is_live\":false,\"is_vote\":true,\"payload\":[[2,5],[1,1]]}"));
        AppRun.idleUntil(() -> votes().size() > known);
        // The stand-in counts only votes signed for their user id.
        JsonObject counted = votes().get(known).getAsJsonObject();
        assertEquals(204, counted.get("element_id").getAsLong());
        assertEquals("[2,5]", counted.get("options").toString());
        // The poll's update redraws the vote screen, with ann's votes.
        vote = shown(flow, MultiUserVoteFragment.class, vote);
        assertEquals("[2, 5, 1, 1]", payload(vote).get("votes").getAsString());

        // The tenant's key changes: the backend answers 401 for the stored token.
        View error = signAgain(home, flow);
        assertEquals(List.of("Something went wrong", "Your log in is no longer valid. Please log in again.", "Try again", "Log in again"),
                AppRun.texts(error));
        tap(error, "Log in again");
        View login = shown(flow, VoteLoginRegistrationFragment.class, null);
        // Logged out: the poll's next update (more time) brings no vote screen back.
        StandInServer.admin("POST", "/admin/elements?event=e2", "{\"id\":204,\"duration\":7300}");
        List<Event> events = home.getVoteEvents();
        // Waits until the 7300 update reaches the last vote event, then drains the looper, so the
        // check below sees the screen as it stands after that update.
        AppRun.idleUntil(() -> VoteHelper.getVoteElement(events.get(events.size() - 1)).getDuration() == 7300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(flow.getDetailFragment() instanceof VoteLoginRegistrationFragment);
        login.findViewById(R.id.vote_register_button).performClick();
        logIn(home, cara);
        // cara logs in on the same device and gets an empty vote list with is_voted false, so
        // ann's votes stay with ann.
        vote = shown(flow, MultiUserVoteFragment.class, vote);
        assertEquals("[]", payload(vote).get("votes").getAsString());
        assertFalse(payload(vote).get("is_voted").getAsBoolean());

        tap(signAgain(home, flow), "Log in again");
        shown(flow, VoteLoginRegistrationFragment.class, null).findViewById(R.id.vote_register_button).performClick();
        logIn(home, ann);
        // Logging ann in again brings back her votes and is_voted from the server.
        vote = shown(flow, MultiUserVoteFragment.class, vote);
        assertEquals("[2, 5, 1, 1]", payload(vote).get("votes").getAsString());
        assertTrue(payload(vote).get("is_voted").getAsBoolean());
    }

    @Test
    public void anErrorScreenRecreatedByTheSystemStillShows() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        VoteErrorFragment error = new VoteErrorFragment();
        // init gives the screen a title, a message and one button whose observer does nothing.
        error.init("Something went wrong", "Please try again.", List.of(new Pair<String, Observer>("Try again", (o, arg) -> { })));
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, error).commitNow();
        // Recreation builds a new fragment instance through the fragment manager without calling
        // init, so the assertion checks that the restored screen still produces a ViewGroup view.
        host.recreate(); // a rotation
        assertTrue(host.get().getSupportFragmentManager().getFragments().get(0).getView() instanceof ViewGroup);
    }

    /** Rotates Auth0's key and has JS start voting again: the stored credentials go to the backend. */
    private static View signAgain(HomeActivity home, Auth0VoteFragment flow) throws Exception {
        // Rotating the key makes the already stored credentials fail on the next start of voting.
        StandInServer.admin("POST", "/admin/auth0/rotate", null);
        RMApplication.reactBridge.onStartVoting(js("{\"is_live\":false,\"is_vote\":true,\"payload\":[]}"));
        return shown(flow, VoteErrorFragment.class, null);
    }

    /** Waits for the flow to show a screen of that type other than before; returns its view. */
    private static View shown(Auth0VoteFragment flow, Class<? extends Fragment> type, View before) {
        // Views are compared by identity, so a redraw of the same screen type counts only once its
        // view is a new object.
        AppRun.idleUntil(() -> type.isInstance(flow.getDetailFragment()) && flow.getDetailFragment().getView() != null
                && flow.getDetailFragment().getView() != before);
        return flow.getDetailFragment().getView();
    }

    /** The browser's part: opens the authorize URL the app started, logs in as email, and hands the redirect back. */
    private static void logIn(HomeActivity home, String email) throws Exception {
        // A one-slot array lets the lambda hand the started intent out.
        Intent[] started = {null};
        // Each getNextStartedActivity call consumes one intent, so the intent read here is kept
        // rather than read again.
        AppRun.idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        Uri authorize = started[0].getParcelableExtra("com.auth0.android.EXTRA_AUTHORIZE_URI");
        // The email is appended to the authorize URL as a query parameter for StandInServer's
        // login page.
        HttpURLConnection page = (HttpURLConnection) new URL(authorize + "&email=" + URLEncoder.encode(email, StandardCharsets.UTF_8)).openConnection();
        // Redirects are not followed, so the 302 response's Location header, the app's callback
        // URI, can be read and passed to resume.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // resume returns true when the pending Auth0 login accepts the redirect.
        assertTrue(WebAuthProvider.resume(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")))));
    }

    private static void tap(View root, String text) {
        // Searches depth first: a Button with matching text is clicked and ends the loop at its
        // level, and any nested ViewGroup is searched recursively.
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View child = ((ViewGroup) root).getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(text)) {
                child.performClick();
                return;
            }
            if (child instanceof ViewGroup) tap(child, text);
        }
    }

    private static JsonObject payload(View vote) {
        // The vote screen is a ReactRootView whose app properties carry the payload as a JSON
        // string.
        return new JsonParser().parse(((ReactRootView) vote).getAppProperties().getString("payload")).getAsJsonObject();
    }

    private static JsonArray votes() {
        try {
            return StandInServer.admin("GET", "/admin/votes", null).getAsJsonArray("votes");
        } catch (Exception e) {
            // Wrapped in an AssertionError so votes() can be called from idleUntil conditions
            // without a throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * Builds the map that the bridge methods take, from a JSON literal.
     */
    private static ReadableNativeMap js(String params) {
        return new ReadableNativeMap(new JsonParser().parse(params).getAsJsonObject());
    }
}
