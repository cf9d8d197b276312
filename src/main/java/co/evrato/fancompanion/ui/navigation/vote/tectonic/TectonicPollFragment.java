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

import uk.co.evrato.lvis.core.LViS;

/**
 * The vote tab. It shows, as its child, the sign-in flow that the project's settings configure:
 * Auth0 when the LViS assets carry "auth0", reCAPTCHA when a site key is set, else the ticket flow.
 * HomeActivity talks to that flow through getVoteFlow; while the vote is open the tab blinks.
 */
public class TectonicPollFragment extends Fragment {

    private final IEvratoVote voteFlow = createVoteFlow();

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

    public IEvratoVote getVoteFlow() {
        return voteFlow;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setId(R.id.vote_flow_container);
        if (!((Fragment) voteFlow).isAdded()) {
            getChildFragmentManager().beginTransaction().replace(R.id.vote_flow_container, (Fragment) voteFlow).commit();
        }
        return view;
    }
}
