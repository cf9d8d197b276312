/*
 * Hosts the voting screen, swapping a registration, vote-closed or open-vote child fragment into
 * R.id.container and covering it with a progress and no-connection overlay while offline. Sign-in
 * starts from onInit, which reuses a stored registration id, or from a SafetyNet reCAPTCHA token;
 * either is sent by requestRegistrationTicket on a background thread, and success sets
 * authenticated and replays the last event through setEvent. Once authenticated, setEvent and the
 * event callbacks from listenToEvent drive handleState and the show methods. Each show method
 * checks isAdded, does its work on the UI thread, records the child it shows in detailFragment and
 * reports Open or Closed to stateObserver.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.captcha;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.react.core.ReactFragment;
import co.evrato.fancompanion.react.ui.elements.PollFragment;
import co.evrato.fancompanion.react.ui.vote.CompositeVoteFragment;
import co.evrato.fancompanion.react.ui.vote.VoteClosedFragment;
import co.evrato.fancompanion.react.ui.vote.VoteFragment;
import co.evrato.fancompanion.react.ui.vote.VoteRegistrationFragment;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.vote.evrato.IEvratoVote;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.ReconnectionValidator;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteHelper;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteLogger;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.mercury.tools.AnimationTools;
import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.tools.SecurePrefsTools;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Observer;

import org.json.JSONObject;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.core.User;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.FlexiPoll;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.ResultCallback;

public class CaptchaVoteFragment extends Fragment implements IEvratoVote {

	public static final String TAG = "CaptchaVoteFragment";

	/**
	 * Starts false and is set to true only by the success callbacks of the ticket request; nothing
	 * here sets it back, and it gates all event handling in setEvent.
	 */
	private boolean authenticated;

	/**
	 * Stored by setEvent even while signed out, so the success callbacks can replay it with
	 * setEvent(event) once sign-in completes.
	 */
	private Event event;

	/**
	 * Receives State.Open or State.Closed through update(null, ...); it is used without a null
	 * check, so setStateListener must be called before any vote becomes open or closed.
	 */
	private Observer stateObserver;

	/**
	 * The child most recently placed in the container by a show method, or null after showProgress
	 * has removed it.
	 */
	private ReactFragment detailFragment;

	private View progressView;
	private View noConnectionView;

	/**
	 * At most one error dialog stays visible, because showError dismisses the previous one before
	 * building the next.
	 */
	private AlertDialog errorDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_evrato_vote_captcha, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		progressView = view.findViewById(R.id.progress);
		noConnectionView = view.findViewById(R.id.screen_no_connection);
		// Only the no-connection screen gets a device-specific background; the progress view is
		// left as inflated.
		if (RMApplication.isTablet) {
			noConnectionView.setBackgroundResource(R.drawable.vote_background_tablet);
		} else {
			noConnectionView.setBackgroundResource(R.drawable.vote_background_phone);
		}

		// Resets the reconnection tracking each time the view is created, before any connection
		// change is handled.
		initReconnection();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The event outlives this screen: it stops calling back into it.
		if (event != null) event.registerCallback(null);
	}

	private void initReconnection() {
		ReconnectionValidator.init();
		VoteLogger.log(TAG, "// -----");
	}

	@Override
	public void onInit() {
		VoteLogger.log(TAG, "// -----");

		// This is the id that requestRegistrationTicket saved after an earlier successful
		// registration.
		String ticket = SecurePrefsTools.readString("key_registration_ticket");

		// TextUtils.isEmpty is true for both null and "", so a missing or blank stored id leads to
		// the registration screen.
		if (TextUtils.isEmpty(ticket)) {
			/* This is first time the app is used with the Evrato Votes Captcha, so present the registration screen. */
			showVoteRegistration();
		} else {

			/* This particular app is likely used before with the Evrato Votes Captcha. */

			registerWithUserId(ticket);
		}
	}

	@Override
	public void onConnectionChanged(boolean connected) {
		VoteLogger.log(TAG, "connectionChanged connected=" + connected);

		// On disconnect the overlay is shown and the current child is removed; a session is ended
		// only on a true-to-false change, so repeated disconnect reports end it once.
		if (!connected) {
			showProgress();

			if (ReconnectionValidator.wasConnected) {
				ReconnectionValidator.trackSessionEnd();
			}
		} else {
			// On reconnect the validator may refuse another automatic sign-in, in which case the
			// user is sent back to registration with a generic error instead of rerunning onInit.
			if (ReconnectionValidator.tooManyInvalidSessions()) {
				showVoteRegistration();
				showError(getString(R.string.generic_error));
			} else {
				onInit();
				ReconnectionValidator.trackSessionStart();
			}
		}

		// Updated last so the checks above compare against the previous state, e.g. true then
		// false calls trackSessionEnd, while false then false skips it.
		ReconnectionValidator.wasConnected = connected;
	}

	@Override
	public void setEvent(Event event) {
		VoteLogger.log(TAG, "setEvent event=" + (event != null ? event.getName() : "null") + " authenticated=" + authenticated);

		this.event = event;

		// Before sign-in only the event is stored; registerWithToken and registerWithUserId call
		// setEvent again after success.
		if (!authenticated) {

			/* Only when signed in, then handle the state and listen to LViS. */
			return;

		}

		// A null or non-prolonged event goes straight to the closed screen. For an unsubscribed
		// event the callback is registered before the subscribe request, so state changes
		// triggered by the subscription find it in place.
		if (event != null && event.isProlonged()) {
			if (event.isSubscribed()) {
				handleState(event.getState());
			} else {
				listenToEvent(event);
				subscribeEvent(event);
			}
		} else {
			showVoteClosed();
		}
	}

	@Override
	public void setStateListener(Observer observer) {
		this.stateObserver = observer;
	}

	@Override
	public ReactFragment getDetailFragment() {
		return detailFragment;
	}

	/**
	 * Turns an event state into a screen: UPCOMING and FINISHED show the closed view, ACTIVE opens
	 * the vote only when a vote element exists and is not stopped.
	 */
	private void handleState(Event.State state) {
		switch (state) {
			case UPCOMING: {
				showVoteClosed();
				hideProgress();
			}

			break;
			case ACTIVE: {
				FlexiPoll element = VoteHelper.getVoteElement(event);
				if (element != null && !element.isStopped()) {
					showVoteOpen(event, element);
				} else {
					showVoteClosed();
				}

				hideProgress();
			}

			break;
			case FINISHED: {
				showVoteClosed();
				// Reported directly because showVoteClosed returns early, without reporting, when
				// the closed view is already displayed.
				stateObserver.update(null, State.Closed);
			}

			break;
		}
	}

	/**
	 * Success only logs; the screen is updated through the callback registered in listenToEvent,
	 * while a failure shows the error text in a dialog.
	 */
	private void subscribeEvent(final Event event) {
		VoteLogger.log(TAG, "subscribe event=" + event.getName());

		LViS.getInstance().subscribe(event, new ResultCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				VoteLogger.log(TAG, "subscribe event=" + event.getName() + " onSuccess");
			}

			@Override
			public void onFailed(String error) {
				VoteLogger.log(TAG, "subscribe event=" + event.getName() + " onFailed error=" + error);

				showError(error);
			}
		});
	}

	/**
	 * The callback keeps the screen in step with element changes: publishing opens any vote
	 * element now found, an update re-shows only when the updated element is that vote element
	 * itself, and a revoke matters only for the element on screen.
	 */
	private void listenToEvent(final Event event) {
		VoteLogger.log(TAG, "listen event=" + event.getName());

		event.registerCallback(new Event.Callback() {
			@Override
			public void onStateChanged(Event.State state) {
				VoteLogger.log(TAG, "listen event=" + event.getName() + " onStateChanged state=" + state);

				handleState(state);
			}

			@Override
			public void onUpdated() {
			}

			@Override
			public void onElementPublished(Element element) {
				VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementPublished element=" + element.getId());

				FlexiPoll voteElement = VoteHelper.getVoteElement(event);
				if (voteElement != null) {
					showVoteOpen(event, voteElement);
				}
			}

			@Override
			public void onElementUpdated(Element element) {
				VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementUpdated element=" + element.getId());

				FlexiPoll voteElement = VoteHelper.getVoteElement(event);
				if (voteElement != null) {
					// Reference comparison, so updates to other elements of the event leave the
					// displayed vote untouched.
					if (voteElement == element) {
						showVoteOpen(event, voteElement);
					}
				} else {
					showVoteClosed();
				}
			}

			@Override
			public void onElementRevoked(Element element) {
				VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementRevoked element=" + element.getId());

				// Revoking an element that is not displayed changes nothing; if it is displayed,
				// the vote is rebuilt from whatever vote element remains, or closed.
				if (element == getCurrentElement()) {
					FlexiPoll voteElement = VoteHelper.getVoteElement(event);
					if (voteElement != null) {
						showVoteOpen(event, voteElement);
					} else {
						showVoteClosed();
					}
				}
			}
		});
	}

	/**
	 * Returns null when the container is empty or holds the registration or closed view;
	 * instanceof is already false for null.
	 */
	private Element getCurrentElement() {
		Fragment fragment = getCurrentFragment();
		if (fragment != null && fragment instanceof VoteFragment) {
			return ((VoteFragment) fragment).getElement();
		} else {
			return null;
		}
	}

	/**
	 * Lets the displayed poll switch the screen to closed when it stops, without waiting for an
	 * event callback.
	 */
	private void setFragmentObserver(VoteFragment fragment) {
		fragment.externalObserver = new PollFragment.ExternalObserver() {
			@Override
			public void onElementStopped() {
				/* Vote closed. */
				showVoteClosed();
			}
		};
	}

	/**
	 * An empty token is ignored and failures are only logged, so in both cases the registration
	 * screen stays as it is.
	 */
	public void showVoteRegistrationCaptcha() {
		SafetyNet.getClient(getActivity()).verifyWithRecaptcha(AppSetup.getString("android_recaptcha_site_key"))
			.addOnSuccessListener(new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
				@Override
				public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
					// Indicates communication with reCAPTCHA service was
					// successful.
					String userResponseToken = response.getTokenResult();

					if (!userResponseToken.isEmpty()) {
						Log.d(TAG, "onSuccess userResponseToken: " + userResponseToken);

						// Exchange the user response token for a registration ticket.
						registerWithToken(userResponseToken);
					}
				}
			})
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					if (e instanceof ApiException) {
						// An error occurred when communicating with the
						// reCAPTCHA service. Refer to the status code to
						// handle the error appropriately.
						ApiException apiException = (ApiException) e;
						int statusCode = apiException.getStatusCode();
						Log.e(TAG, "Error: " + CommonStatusCodes.getStatusCodeString(statusCode));
					} else {
						// A different, unknown type of error occurred.
						Log.e(TAG, "Error: " + e.getMessage());
					}
				}
			});
	}

	/**
	 * Posts an empty JSON object to the signer URL with the token or stored id appended. Success
	 * needs both an HTTP code below 400 and "success": true in the body; the id is then stored and
	 * the user signed in before the success callback is posted, so setEvent runs signed in.
	 */
	private void requestRegistrationTicket(final String userResponseToken, final ResultCallback<Void> resultCallback) {
		VoteLogger.log(TAG, "register");

		// onFailed runs on this background thread, so the show methods post their work to the UI
		// thread. onSuccess is posted to the UI thread, where authenticated and setEvent are used.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					/* Prepare the data to be posted,
					note, empty JSON, i.e. {} */
					JSONObject data = new JSONObject();

					String url = AppSetup.getString("android_recaptcha_signer_url") + userResponseToken;
					Pair<Integer, String> result = HttpTools.httpPostExtra(url, data.toString());
					int code = result.first;
					String body = result.second;
					VoteLogger.log(TAG, "register result: " + code + " - " + body);

					// A body that is not JSON throws here and ends in the catch below, so the
					// dialog shows the parser message rather than the body.
					JSONObject jo = new JSONObject(body);
					// For example, a 200 reply with success true signs in, while a 403 reply or
					// success false passes the raw body to onFailed as the error text.
					if (code < 400 && jo.getBoolean("success")) {
						String id = jo.getString("id");
						long timecode = jo.getLong("timecode");
						String signature = jo.getString("signature");

						SecurePrefsTools.writeString("key_registration_ticket", id);

						signIn(id, timecode, signature);

						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								resultCallback.onSuccess(null);
							}
						});
					} else {
						resultCallback.onFailed(body);
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					// Some exceptions carry no message, so toString() keeps the error text
					// non-null for the dialog.
					resultCallback.onFailed((exception.getMessage() != null) ? exception.getMessage() : exception.toString());
				}
			}
		}).start();
	}

	/**
	 * Sets the flag and starts a session on the UI thread, then replays the stored event; on
	 * failure the error dialog is shown over the registration screen.
	 */
	private void registerWithToken(String token) {
		VoteLogger.log(TAG, "registerWithToken");

		requestRegistrationTicket(token, new ResultCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				authenticated = true;
				ReconnectionValidator.trackSessionStart();
				setEvent(event);
			}

			@Override
			public void onFailed(String error) {
				showError(error);
				showVoteRegistration();
			}
		});
	}

	/**
	 * Same flow as registerWithToken, but the stored registration id is what gets appended to the
	 * signer URL.
	 */
	private void registerWithUserId(String userId) {
		VoteLogger.log(TAG, "registerWithUserId");

		requestRegistrationTicket(userId, new ResultCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				authenticated = true;
				ReconnectionValidator.trackSessionStart();
				setEvent(event);
			}

			@Override
			public void onFailed(String error) {
				showError(error);
				showVoteRegistration();
			}
		});
	}

	/**
	 * The response timecode is passed as endDate and the signature as pass.
	 */
	private void signIn(String id, long endDate, String pass) {
		VoteLogger.log(TAG, "signIn");

		User.signIn(id, endDate, pass);
	}

	/**
	 * Unlike the closed and open screens, showing registration reports nothing to stateObserver.
	 */
	private void showVoteRegistration() {
		VoteLogger.log(TAG, "showVoteRegistration");

		if (!isAdded()) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VoteRegistrationFragment fragment = new VoteRegistrationFragment();
				fragment.setReactComponentName("VoteRegistrationCaptcha");
				fragment.setRootViewColor(android.R.color.transparent);
				fragment.setAppSpecificOptions(((HomeActivity) getActivity()).getAppSpecificOptions());

				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				ft.replace(R.id.container, fragment, VoteRegistrationFragment.class.getSimpleName());
				ft.commitAllowingStateLoss();

				detailFragment = fragment;
			}
		});
	}

	/**
	 * Does nothing when the closed view is already on screen, so repeated calls neither rebuild it
	 * nor report Closed again.
	 */
	private void showVoteClosed() {
		VoteLogger.log(TAG, "showVoteClosed");

		if (!isAdded()) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Fragment currentFragment = getCurrentFragment();

				/* Only show the closed fragment when it is not shown. */
				if (currentFragment != null && currentFragment instanceof VoteClosedFragment) {
					return;
				}

				VoteClosedFragment fragment = new VoteClosedFragment();
				fragment.setRootViewColor(android.R.color.transparent);
				fragment.setAppSpecificOptions(((HomeActivity) getActivity()).getAppSpecificOptions());

				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				ft.replace(R.id.container, fragment, VoteClosedFragment.class.getSimpleName());
				ft.commitAllowingStateLoss();

				detailFragment = fragment;
				stateObserver.update(null, State.Closed);
			}
		});
	}

	/**
	 * Each call builds a new fragment and replaces the current child, even when the same element
	 * is already displayed.
	 */
	private void showVoteOpen(final Event event, final FlexiPoll element) {
		VoteLogger.log(TAG, "showVoteOpen event=" + event.getName() + " element=" + element.getId());

		if (!isAdded()) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/* Create an fragment. */
				VoteFragment fragment;

				/* When we have a FlexiPoll, then create a CompositeVoteFragment or a "normal" VoteFragment. */
				if (LViSBridge.isCompositeVoteElement(element)) {
					// A composite element also needs its slave elements, which are looked up in
					// the event and handed to the fragment.
					fragment = new CompositeVoteFragment();
					/* Pass the slave elements of the composite vote to the CompositeVoteFragment. */
					((CompositeVoteFragment) fragment).setSlaveElements(VoteHelper.getSlaveElements(event, element));
				} else {
					/* If a FlexiPoll does not have any slave FlexiPolls. */
					fragment = new VoteFragment();
				}

				/* Set the options and data on the Fragment. */
				fragment.setRootViewColor(android.R.color.transparent);
				fragment.setAppSpecificOptions(((HomeActivity) getActivity()).getAppSpecificOptions());
				fragment.setData(event, element);
				fragment.setIsVote(true);

				/* Now really do the show. */
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				// Composite and plain votes share the same tag.
				ft.replace(R.id.container, fragment, VoteFragment.class.getSimpleName());
				ft.commitAllowingStateLoss();

				/* This ReactFragment is being set as detailFragment. */
				detailFragment = fragment;
				// The observer is attached to the new instance, so a stop in the displayed poll
				// leads to showVoteClosed.
				stateObserver.update(null, State.Open);

				/* Set observer. */
				setFragmentObserver(fragment);
			}
		});
	}

	private void showProgress() {
		VoteLogger.log(TAG, "showProgress");

		if (!isAdded()) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/* Show the progress view and the no-connection screen. */
				AnimationTools.changeVisibilityWithAlpha(progressView, true);
				showNoConnection();

				/* Remove current fragment. */
				Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);
				if (fragment != null) {
					// commitAllowingStateLoss lets the removal run even after the activity has
					// saved its state, where a plain commit would throw.
					getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
					// Cleared only when a child was removed, so callers of getDetailFragment see
					// null while offline.
					detailFragment = null;
				}
			}
		});
	}

	/**
	 * Removes the overlay but leaves the child container as the state handling left it.
	 */
	private void hideProgress() {
		VoteLogger.log(TAG, "hideProgress");

		if (!isAdded()) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AnimationTools.changeVisibilityWithAlpha(progressView, false);
				hideNoConnection();
			}
		});
	}

	private void showError(final String error) {
		VoteLogger.log(TAG, "showError error=" + error);

		if (!isAdded()) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (errorDialog != null) {
					errorDialog.dismiss();
				}

				/* Display the error dialog. */
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = getLayoutInflater();
				// Not cancelable, so only the OK button closes the dialog.
				builder.setCancelable(false);

				View view = inflater.inflate(R.layout.dialog_error, null);
				TextView titleTv = view.findViewById(R.id.title);
				TextView textTv = view.findViewById(R.id.text);
				Button cancelButton = view.findViewById(R.id.button);

				titleTv.setText(R.string.error);
				textTv.setText(error);
				cancelButton.setText(R.string.ok);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the field at click time; since earlier dialogs are dismissed
						// before a new one is built, this is the dialog being shown.
						errorDialog.dismiss();
					}
				});

				builder.setView(view);
				errorDialog = builder.create();
				errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				errorDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
				errorDialog.show();
				GlobalHelper.fixDialogWidth(getActivity(), errorDialog);
			}
		});
	}

	/**
	 * The child currently in R.id.container, or null when it is empty.
	 */
	private Fragment getCurrentFragment() {
		return getChildFragmentManager().findFragmentById(R.id.container);
	}

	private void showNoConnection() {
		// The view fields stay null until onViewCreated, so calls before it do nothing.
		if (null != noConnectionView) {
			noConnectionView.setVisibility(View.VISIBLE);
		}
	}

	private void hideNoConnection() {
		if (null != noConnectionView) {
			noConnectionView.setVisibility(View.GONE);
		}
	}

}
