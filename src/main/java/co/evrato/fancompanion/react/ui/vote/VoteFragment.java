/*
 * Shows a FlexiPoll as the JS component "Vote", adding the poll's four voting limits to the props
 * that PollFragment builds.
 */
package co.evrato.fancompanion.react.ui.vote;

import co.evrato.fancompanion.react.ui.elements.PollFragment;

import com.google.gson.JsonObject;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.FlexiPoll;

/**
 * The vote of a vote event: a FlexiPoll, shown with its voting limits.
 */
public class VoteFragment extends PollFragment {

    public void setData(Event event, FlexiPoll poll) {
        // Live, tablet and points are all passed as false.
        setData(event, poll, false, false, false);
    }

    public void setIsVote(boolean isVote) {
        // isVote goes into the launch payload and every send, so set it before the view is made
        // for the payload to carry it.
        this.isVote = isVote;
    }

    @Override
    public String getMainComponentName() {
        return "Vote";
    }

    @Override
    public JsonObject getSpecificLaunchOptions() {
        JsonObject options = super.getSpecificLaunchOptions();
        // Throws ClassCastException if mRegularPoll is not a FlexiPoll.
        FlexiPoll poll = (FlexiPoll) mRegularPoll;
        options.addProperty("min_options_per_vote", poll.getMinOptionsPerVote());
        options.addProperty("max_options_per_vote", poll.getMaxOptionsPerVote());
        options.addProperty("max_votes_per_user", poll.getMaxNumberOfVotes());
        options.addProperty("max_votes_per_option", poll.getMaxVotesPerOption());
        return options;
    }
}
