/*
 * Shows a vote that covers several polls at once, each one a FlexiPoll. The poll list is the slave
 * polls first, with the fragment's own regular poll added last. At launch every poll's question,
 * options, fields and vote limits go to the UI under "elements", keyed by poll id. On a vote, each
 * poll's current user vote is sent as one JSON object keyed the same way. Since mRegularPoll is
 * cast to FlexiPoll, this fragment works only when the regular poll is a FlexiPoll.
 */
package co.evrato.fancompanion.react.ui.vote;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import uk.co.evrato.lvis.model.elements.FlexiPoll;

public class CompositeVoteFragment extends VoteFragment {

    /**
     * Holds the caller's list itself, not a copy, so the caller's later changes to that list show
     * up in every poll walk here.
     */
    private List<FlexiPoll> slaveElements = new ArrayList<>();

    public void setSlaveElements(List<FlexiPoll> elements) {
        slaveElements = elements;
    }

    private List<FlexiPoll> getAllPolls() {
        // Copying first keeps the stored slave list from gaining the regular poll each time this
        // runs.
        List<FlexiPoll> polls = new ArrayList<>(slaveElements);
        polls.add((FlexiPoll) mRegularPoll);
        return polls;
    }

    private JsonObject buildElementsJson() {
        JsonObject elementsJson = new JsonObject();
        for (FlexiPoll poll : getAllPolls()) {
            JsonObject pollJson = new JsonObject();
            pollJson.add("question", poll.getQuestion());
            pollJson.add("options", poll.getOptions());
            pollJson.add("fields", poll.getCustomFields());
            pollJson.addProperty("reveal_results_mode", poll.getRevealResultsMode());
            pollJson.addProperty("min_options_per_vote", poll.getMinOptionsPerVote());
            pollJson.addProperty("max_options_per_vote", poll.getMaxOptionsPerVote());
            pollJson.addProperty("max_votes_per_user", poll.getMaxNumberOfVotes());
            pollJson.addProperty("max_votes_per_option", poll.getMaxVotesPerOption());
            // Keys are ids as strings, so polls with the same id collapse into one entry and the
            // later poll wins. Because the regular poll comes last, it replaces any slave with its
            // id.
            elementsJson.add(String.valueOf(poll.getId()), pollJson);
        }
        return elementsJson;
    }

    private JsonObject buildUserVotesJson() {
        JsonObject allVotes = new JsonObject();
        for (FlexiPoll poll : getAllPolls()) {
            int[] votes = poll.getUserVote();
            JsonArray votesArray = new JsonArray();
            // Copies the ints in order, so a vote of {2, 0} on poll 17 becomes "17": [2, 0].
            for (int j = 0; j < votes.length; j++) {
                votesArray.add(votes[j]);
            }
            allVotes.add(String.valueOf(poll.getId()), votesArray);
        }
        return allVotes;
    }

    @Override
    public JsonObject getSpecificLaunchOptions() {
        JsonObject options = super.getSpecificLaunchOptions();
        options.add("elements", buildElementsJson());
        return options;
    }

    @Override
    public void onVote() {
        send(TAG, "composite-voted", buildUserVotesJson().toString());
    }

    @Override
    public String getMainComponentName() {
        return "CompositeVote";
    }

    public FlexiPoll getCompositeElement(long id) {
        // Returns the first poll with a matching id in slave-then-regular order, so a slave
        // sharing the regular poll's id is returned here. Returns null when nothing matches.
        for (FlexiPoll poll : getAllPolls()) {
            if (poll.getId() == id) {
                return poll;
            }
        }
        return null;
    }
}
