/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: a poll that takes
 * several options and several votes per user, within its limits.
 */
package uk.co.evrato.lvis.model.elements;

public class FlexiPoll extends RegularPoll {

    public int getMinOptionsPerVote() {
        return (int) getLong("min_options_per_vote");
    }

    public int getMaxOptionsPerVote() {
        return (int) getLong("max_options_per_vote");
    }

    public int getMaxNumberOfVotes() {
        return (int) getLong("max_number_of_votes");
    }

    public int getMaxVotesPerOption() {
        return (int) getLong("max_votes_per_option");
    }
}
