/*
 * Keeps a per-identity JSON record of a user id and of votes per poll, loaded once from the file
 * read by SecureFileTools and rewritten in full after every save. The stored shape is {identity:
 * {"userId": string, "votes": {pollId: "[..]"}}}, where each poll's int array is serialised to a
 * JSON string and kept as a string value. Reads never touch the file; they use the in-memory
 * object filled by the constructor.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.auth0;

import android.text.TextUtils;

import co.evrato.mercury.tools.GsonTools;
import co.evrato.mercury.tools.SecureFileTools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ExternalIdentitiesStorage {

	private static final String FILENAME = "key_external_identities";

	private JsonObject identities;

	private static ExternalIdentitiesStorage instance;

	/**
	 * A missing or empty file starts an empty record; otherwise the whole file must parse as a
	 * JSON object.
	 */
	private ExternalIdentitiesStorage() {
		String identitiesStr = SecureFileTools.readString(FILENAME);
		if (TextUtils.isEmpty(identitiesStr)) {
			identities = new JsonObject();
		} else {
			identities = GsonTools.getJsonParser().parse(identitiesStr).getAsJsonObject();
		}
	}

	/**
	 * Created on first call and kept afterwards, so all callers share one in-memory record.
	 */
	public static ExternalIdentitiesStorage getInstance() {
		if (instance == null) {
			instance = new ExternalIdentitiesStorage();
		}
		return instance;
	}

	public void saveUserIdForExternalIdentity(String externalIdentity, String userId) {
		JsonObject identity;
		if (identities.has(externalIdentity)) {
			identity = identities.get(externalIdentity).getAsJsonObject();
		} else {
			identity = new JsonObject();
		}
		// Overwrites any earlier user id but keeps the identity's saved votes.
		identity.addProperty("userId", userId);
		identities.add(externalIdentity, identity);
		SecureFileTools.writeString(FILENAME, identities.toString());
	}

	public String getUserIdForExternalIdentity(String externalIdentity) {
		JsonObject identity;
		if (identities.has(externalIdentity)) {
			identity = identities.get(externalIdentity).getAsJsonObject();
		} else {
			identity = new JsonObject();
		}
		// Null when the identity or its user id is unknown.
		return identity.has("userId") ? identity.get("userId").getAsString() : null;
	}

	public void saveVotesForExternalIdentity(String externalIdentity, long pollId, int[] votes) {

		JsonObject identity;
		if (identities.has(externalIdentity)) {
			identity = identities.get(externalIdentity).getAsJsonObject();
		} else {
			identity = new JsonObject();
		}

		JsonObject votesObject;
		if (identity.has("votes")) {
			votesObject = identity.get("votes").getAsJsonObject();
		} else {
			votesObject = new JsonObject();
		}

		// The poll id becomes the key, e.g. poll 42 with votes {3, 5} stores "42": "[3,5]",
		// replacing earlier votes for that poll.
		votesObject.addProperty(String.valueOf(pollId), GsonTools.getGson().toJson(votes));
		identity.add("votes", votesObject);
		identities.add(externalIdentity, identity);
		SecureFileTools.writeString(FILENAME, identities.toString());
	}

	public int[] getVotesForExternalIdentity(String externalIdentity, long pollId) {
		JsonObject identity;
		if (identities.has(externalIdentity)) {
			identity = identities.get(externalIdentity).getAsJsonObject();
		} else {
			identity = new JsonObject();
		}
		JsonObject votesObject;
		if (identity.has("votes")) {
			votesObject = identity.get("votes").getAsJsonObject();
		} else {
			votesObject = new JsonObject();
		}

		if (votesObject.has(String.valueOf(pollId))) {
			JsonElement votesElement = votesObject.get(String.valueOf(pollId));
			// The stored string is parsed back into an int array; null below means nothing is
			// saved for this identity and poll.
			return GsonTools.getGson().fromJson(votesElement.getAsString(), int[].class);
		}

		return null;
	}
}
