/*
 * Contract for a vote component that is initialised, given connectivity changes and an Event,
 * supplies its detail Fragment, and takes an Observer for state, with State holding Open and
 * Closed.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato;

import android.support.v4.app.Fragment;

import java.util.Observer;

import uk.co.evrato.lvis.model.Event;

public interface IEvratoVote {
	enum State {
		Open,
		Closed
	}

	void onInit();

	void onConnectionChanged(boolean enabled);

	void setEvent(Event event);

	Fragment getDetailFragment();

	void setStateListener(Observer observer);
}
