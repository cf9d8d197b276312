package co.evrato.fancompanion.ui.navigation.vote.tectonic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.vote.evrato.IEvratoVote;
import co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.Auth0VoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.captcha.CaptchaVoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.twilio.TwilioVoteFragment;

import com.google.gson.JsonObject;

import java.util.List;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;

/**
 * The vote tab. It shows, as its child, the sign-in flow that the project's settings configure:
 * Auth0 when the LViS assets carry "auth0", reCAPTCHA when a site key is set, else the ticket flow.
 * HomeActivity talks to that flow through getVoteFlow; while the vote is open the tab blinks.
 */
public class TectonicPollFragment extends Fragment {

    private final IEvratoVote voteFlow = createVoteFlow();
    private boolean missedStart;

    public TectonicPollFragment() {
        voteFlow.setStateListener((observable, state) -> {
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity == null) {
                return;
            }
            if (state == IEvratoVote.State.Open) {
                activity.startOpenVoteTimer();
            } else {
                activity.stopOpenVoteTimer();
            }
        });
    }

    private static IEvratoVote createVoteFlow() {
        JsonObject assets = LViS.getInstance().getAssets();
        if (assets != null && assets.has("auth0")) {
            return new Auth0VoteFragment();
        }
        if (!AppSetup.getString("android_recaptcha_site_key").isEmpty()) {
            return new CaptchaVoteFragment();
        }
        return new TwilioVoteFragment();
    }

    /** The flow once it is on the tab, else null (the flows drop what they are told before). */
    public IEvratoVote getVoteFlow() {
        if (((Fragment) voteFlow).isAdded()) {
            return voteFlow;
        }
        missedStart = true;
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getChildFragmentManager().beginTransaction().add(R.id.vote_flow_container, (Fragment) voteFlow).commitNow();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setId(R.id.vote_flow_container);
        return view;
    }

    /** LViS can open before the pager lays this tab out; the flow then gets the start HomeActivity gives on LViS's init. */
    @Override
    public void onStart() {
        super.onStart();
        if (missedStart) {
            missedStart = false;
            List<Event> events = ((HomeActivity) getActivity()).getVoteEvents();
            voteFlow.setEvent(events.isEmpty() ? null : events.get(events.size() - 1));
            voteFlow.onInit();
        }
    }
}
