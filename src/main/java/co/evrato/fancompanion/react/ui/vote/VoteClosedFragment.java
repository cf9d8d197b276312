package co.evrato.fancompanion.react.ui.vote;

import co.evrato.fancompanion.react.core.ReactFragment;

/**
 * Shown while no vote is open.
 */
public class VoteClosedFragment extends ReactFragment {

    @Override
    public String getMainComponentName() {
        return "VoteClosed";
    }
}
