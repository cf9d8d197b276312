/*
 * Extends VoteFragment so that votes are read and saved per external identity through
 * ExternalIdentitiesStorage, keyed by the id of the inherited mRegularPoll. setExternalIdentity
 * must be called first; the stored votes then drive both the voted event and the launch options.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.auth0;

import co.evrato.fancompanion.react.ui.vote.VoteFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteLogger;

import com.google.gson.JsonObject;

import java.util.Arrays;

public class MultiUserVoteFragment extends VoteFragment {

	private static final String logTag = "MultiUserVoteFragment";

	private String externalIdentity;

	public void setExternalIdentity(String externalIdentity) {
		this.externalIdentity = externalIdentity;
	}

	@Override
	public void onVote() {
		int[] votes = getCurrentUserVotes();
		VoteLogger.log(MultiUserVoteFragment.class.getSimpleName(), "onVote userVotes=" + Arrays.toString(votes));

		// The voted event is sent only when votes are stored for this identity and poll.
		if (votes.length > 0) {
			send(logTag, "voted", Arrays.toString(getCurrentUserVotes()));
		}
	}

	@Override
	public JsonObject getSpecificLaunchOptions() {
		JsonObject options = super.getSpecificLaunchOptions();
		int[] votes = getCurrentUserVotes();
		options.addProperty("votes", Arrays.toString(votes));
		// votes goes out as text such as "[3, 5]", and is_voted is false when nothing is stored.
		options.addProperty("is_voted", votes.length > 0);
		return options;
	}

	public void saveVotesForCurrentUser(long pollId, int[] votes) {
		ExternalIdentitiesStorage.getInstance().saveVotesForExternalIdentity(externalIdentity, pollId, votes);
		VoteLogger.log(logTag, "saveVotesForCurrentUser votes=" + Arrays.toString(votes));
	}

	private int[] getCurrentUserVotes() {
		int[] votes = ExternalIdentitiesStorage.getInstance().getVotesForExternalIdentity(externalIdentity, mRegularPoll.getId());
		// No stored votes gives an empty array, so callers test length instead of null.
		return votes == null ? new int[0] : votes;
	}
}
