/*
 * Hosts the vote screen in a child container and swaps it between a registration form, a closed
 * notice and an open poll, depending on sign-in and on the live event's state. The host drives it
 * through onInit, onConnectionChanged and setEvent. A stored ticket is posted to a sign endpoint
 * on a background thread; on success the user is signed in and setEvent is replayed with the last
 * event it was given. Once authenticated, setEvent registers an event callback, whose updates then
 * drive applyState and the show methods. Each show method posts its work to the UI thread only
 * while the fragment is added, and new open and closed screens are reported to the state observer.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.twilio;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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

import java.util.Observer;

import org.json.JSONObject;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.core.User;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.FlexiPoll;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.ResultCallback;

/**
 * Fields here are read and written both from the UI thread and from the registration thread and
 * library callbacks; the show methods move all view and fragment work onto the UI thread.
 */
public class TwilioVoteFragment extends Fragment implements IEvratoVote {

    public final static String TAG = "TwilioVoteFragment";

    /**
     * Receives State.Open or State.Closed with a null observable. applyState and the show methods
     * call it with no null check, so setStateListener has to run before any event state is
     * applied.
     */
    private Observer stateObserver;
    /**
     * Tracks whichever React fragment was last committed into the container. It is cleared when
     * showProgress empties the container.
     */
    private ReactFragment detailFragment;
    /**
     * Holds at most one visible error dialog, because showError dismisses the previous one before
     * building a new one.
     */
    private AlertDialog errorDialog;
    /**
     * Set true only when the native registration path succeeds, and false when it fails. While it
     * is false, setEvent stores the event but changes no screen.
     */
    private boolean authenticated;

    private View progressView;
    /**
     * Kept even when not authenticated, so that a later successful registration can replay it
     * through setEvent.
     */
    private Event event;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_evrato_vote_twillio, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressView = view.findViewById(R.id.progress);
        // Runs on every view creation, so reconnection tracking starts fresh each time the view is
        // rebuilt.
        initSession();
    }

    private void initSession() {
        ReconnectionValidator.init();
        VoteLogger.log(TAG, "// -----");
    }

    @Override
    public void onInit() {
        VoteLogger.log(TAG, "onInit");

        // An empty value means no ticket was ever saved, or registerUser cleared it after the
        // server rejected it. TextUtils.isEmpty treats null and "" alike.
        String ticket = SecurePrefsTools.readString("key_registration_ticket");

        if (TextUtils.isEmpty(ticket)) {
            showVoteRegistration();
        } else {
            // Returns at once; the screen changes only when the background request calls back.
            registerUserFromNative(ticket);
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        VoteLogger.log(TAG, "connectionChanged connected=" + connected);
        // On a drop, the spinner shows and the current vote screen is removed, so no stale poll
        // stays visible.
        if (!connected) {
            showProgress();
            // Ends a session only if the previous report was connected. For example, a report of
            // false followed by another false counts one session end, not two.
            if (ReconnectionValidator.wasConnected) ReconnectionValidator.trackSessionEnd();
        } else {
            // The validator can refuse a reconnect. The user is then sent back to registration
            // with a generic error, and the stored ticket is not retried.
            if (ReconnectionValidator.tooManyInvalidSessions()) {
                showVoteRegistration();
                showError(getString(R.string.generic_error));
            } else {
                // Re-reads the ticket and signs in again before the new session is tracked.
                onInit();
                ReconnectionValidator.trackSessionStart();
            }
        }

        // Recorded last, so the checks above see the state from the previous call.
        ReconnectionValidator.wasConnected = connected;
    }

    @Override
    public void setEvent(Event event) {
        VoteLogger.log(TAG, "setEvent event=" + (event != null ? event.getName() : "null") + " authenticated=" + authenticated);
        // Stored before the authentication check, so registerUserFromNative can pass it back in
        // later.
        this.event = event;
        if (!authenticated) return;
        // A null or non-prolonged event shows the closed screen. This also happens when
        // registration succeeds before any event has arrived.
        if (event != null && event.isProlonged()) {
            if (event.isSubscribed()) {
                // Listened to again after a refused ticket took the callback away.
                listenToEvent(event);
                applyState(event.getState());
            } else {
                listenToEvent(event);
                // No state is applied on this branch; the screen changes only once the registered
                // callback fires.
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

    private void applyState(Event.State state) {
        switch (state) {
            // States not listed in this switch leave the screen and the spinner as they are.
            case UPCOMING: {
                showVoteClosed();
                hideProgress();
            } break;
            case ACTIVE: {
                FlexiPoll pollElement = VoteHelper.getVoteElement(event);
                // A poll that exists but is stopped counts as no active vote.
                boolean hasActiveElement = pollElement != null && !pollElement.isStopped();
                if (hasActiveElement) {
                    showVoteOpen(event, pollElement);
                } else {
                    showVoteClosed();
                }
                hideProgress();
            } break;
            // The spinner is not hidden here. The observer is told Closed at once, and
            // showVoteClosed can report Closed again when it swaps in its fragment.
            case FINISHED: {
                showVoteClosed();
                stateObserver.update(null, State.Closed);
            } break;
        }
    }

    private void subscribeEvent(final Event event) {
        VoteLogger.log(TAG, "subscribe event=" + event.getName());
        LViS.getInstance().subscribe(event, new ResultCallback() {
            @Override
            public void onSuccess(Object success) {
                VoteLogger.log(TAG, "subscribe event=" + event.getName() + " onSuccess");
            }

            @Override
            public void onFailed(String error) {
                VoteLogger.log(TAG, "subscribe event=" + event.getName() + " onFailed error=" + error);
                // The library's error text is shown as is; a successful subscribe only logs.
                showError(error);
            }
        });
    }

    private void listenToEvent(final Event event) {
        VoteLogger.log(TAG, "listen event=" + event.getName());
        event.registerCallback(new Event.Callback() {
            @Override
            public void onUpdated() {
            }

            @Override
            public void onStateChanged(Event.State state) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onStateChanged state=" + state);
                applyState(state);
            }

            @Override
            public void onElementPublished(Element element) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementPublished element=" + element.getId());
                // Any published element, related or not, looks up the vote element again and
                // rebuilds the open screen if one exists.
                FlexiPoll poll = VoteHelper.getVoteElement(event);
                if (poll != null) showVoteOpen(event, poll);
            }

            @Override
            public void onElementUpdated(Element element) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementUpdated element=" + element.getId());
                FlexiPoll poll = VoteHelper.getVoteElement(event);
                if (poll != null) {
                    // This is a reference comparison, so updates to other elements leave the
                    // current poll screen alone while a vote element exists.
                    if (poll == element) showVoteOpen(event, poll);
                } else {
                    showVoteClosed();
                }
            }

            @Override
            public void onElementRevoked(Element element) {
                VoteLogger.log(TAG, "listen event=" + event.getName() + " onElementRevoked element=" + element.getId());
                // Only a revoke of the element now on screen matters. The screen falls back to any
                // remaining vote element, otherwise to the closed screen.
                if (element == getCurrentElement()) {
                    FlexiPoll poll = VoteHelper.getVoteElement(event);
                    if (poll != null) showVoteOpen(event, poll);
                    else showVoteClosed();
                }
            }
        });
    }

    /**
     * Returns null when the container is empty or holds a fragment that is not a VoteFragment,
     * such as the registration or closed screens.
     */
    private Element getCurrentElement() {
        Fragment fragment = getContainerFragment();
        if (fragment != null && fragment instanceof VoteFragment) {
            return ((VoteFragment) fragment).getElement();
        }
        return null;
    }

    private void bindExternalObserver(VoteFragment fragment) {
        // Lets the poll screen itself switch to the closed screen when its element reports it has
        // stopped.
        fragment.externalObserver = new PollFragment.ExternalObserver() {
            @Override
            public void onElementStopped() {
                showVoteClosed();
            }
        };
    }

    /*
    * AUTH
    * */

    private void registerUserFromNative(String ticket) {
        VoteLogger.log(TAG, "registerUserFromNative");
        // Both callbacks run on the thread started by registerUser; UI changes go through the show
        // methods, which hop to the UI thread.
        registerUser(ticket, new ResultCallback() {
            @Override
            public void onSuccess(Object success) {
                authenticated = true;
                // Replays whatever event arrived while unauthenticated, or null, which leads to
                // the closed screen.
                setEvent(event);
            }

            @Override
            public void onFailed(String error) {
                // A refused ticket signs the user out: the event's updates show no vote screen
                // until the user registers again.
                authenticated = false;
                if (event != null) event.registerCallback(null);
                showError(error);
                showVoteRegistration();
            }
        });
    }

    /**
     * Takes a ticket from the React side. Success only notifies the bridge: it neither sets
     * authenticated nor replays the event.
     */
    public void registerUserFromReactNative(String ticket) {
        VoteLogger.log(TAG, "registerUserFromReactNative");
        registerUser(ticket, new ResultCallback() {
            @Override
            public void onSuccess(Object success) {
                RMApplication.reactBridge.sendLoginSuccess();
            }

            @Override
            public void onFailed(String error) {
                showError(error);
                showVoteRegistration();
            }
        });
    }

    private void registerUser(final String ticket, final ResultCallback callback) {
        VoteLogger.log(TAG, "registerUser");

        // The HTTP call runs on its own thread to keep network work off the UI thread; callbacks
        // are invoked from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The endpoint is the configured base string, then the project UUID, then
                    // "/sign".
                    String url = AppSetup.getString("url_vote_registration_welcome_title") + "/" + LViS.getInstance().getProjectUuid() + "/sign";
                    JSONObject content = new JSONObject();
                    content.put("ticket", ticket);
                    // The pair holds the HTTP status code first and the response body second.
                    Pair<Integer, String> result = HttpTools.httpPostExtra(url, content.toString());
                    VoteLogger.log(TAG, "registerUser result=" + result.first);

                    // The body is parsed before the status is checked, so both success and error
                    // responses must be JSON. Anything else throws and is reported through the
                    // catch below.
                    JSONObject jsonObject = new JSONObject(result.second);

                    // Every status below 400 counts as success, including redirects.
                    if (result.first < 400) {
                        String userId = jsonObject.getString("user_id");
                        long timestamp = jsonObject.getLong("timestamp");
                        String signature = jsonObject.getString("signature");

                        // Signing in happens before the callback, so the user is already signed in
                        // when setEvent is replayed.
                        signInUser(userId, timestamp, signature);
                        callback.onSuccess(null);
                    } else {
                        String code = jsonObject.getString("code");
                        String message = jsonObject.getString("message");

                        // the stored ticket is rejected by the server, so drop it
                        if (code.equals("16")) {
                            // Clearing the ticket makes the next onInit go straight to the
                            // registration screen.
                            SecurePrefsTools.writeString("key_registration_ticket", "");
                        }
                        callback.onFailed(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed(e.getMessage());
                }
            }
        }).start();
    }

    private void signInUser(String userId, long timestamp, String signature) {
        VoteLogger.log(TAG, "signIn");
        User.signIn(userId, timestamp, signature);
    }

    /*
    * UI
    * */

    private void showVoteRegistration() {
        VoteLogger.log(TAG, "showVoteRegistration");
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike the closed screen, a new registration fragment replaces the container
                    // on every call, even if one is already shown.
                    VoteRegistrationFragment fragment = new VoteRegistrationFragment();
                    fragment.setReactComponentName("VoteRegistrationTwilio");
                    fragment.setRootViewColor(android.R.color.transparent);
                    fragment.setAppSpecificOptions(((HomeActivity) getActivity()).getAppSpecificOptions());

                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.replace(R.id.container, fragment, VoteRegistrationFragment.class.getSimpleName());
                    // This allows the commit after the activity has saved its state, which can
                    // happen because callbacks come from background threads; a plain commit would
                    // throw then.
                    ft.commitAllowingStateLoss();
                    detailFragment = fragment;
                }
            });
        }
    }

    private void showVoteClosed() {
        VoteLogger.log(TAG, "showVoteClosed");
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the closed screen is already shown, nothing is replaced and the observer
                    // is not notified again.
                    if (getContainerFragment() != null &&
                            getContainerFragment() instanceof VoteClosedFragment) return;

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
    }

    private void showVoteOpen(final Event event, final FlexiPoll element) {
        VoteLogger.log(TAG, "showVoteOpen event=" + event.getName() + " element=" + element.getId());
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoteFragment fragment;

                    // A composite poll also gets its slave elements looked up from the event.
                    if (LViSBridge.isCompositeVoteElement(element)) {
                        fragment = new CompositeVoteFragment();
                        ((CompositeVoteFragment) fragment).setSlaveElements(VoteHelper.getSlaveElements(event, element));
                    } else {
                        fragment = new VoteFragment();
                    }

                    fragment.setRootViewColor(android.R.color.transparent);
                    fragment.setAppSpecificOptions(((HomeActivity) getActivity()).getAppSpecificOptions());
                    fragment.setData(event, element);
                    fragment.setIsVote(true);

                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    // Both plain and composite polls use the VoteFragment tag.
                    ft.replace(R.id.container, fragment, VoteFragment.class.getSimpleName());
                    ft.commitAllowingStateLoss();
                    detailFragment = fragment;

                    stateObserver.update(null, State.Open);

                    // Bound after the commit, so the stop notice refers to the fragment just
                    // placed in the container.
                    bindExternalObserver(fragment);
                }
            });
        }
    }

    private void showProgress() {
        VoteLogger.log(TAG, "showProgress");
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimationTools.changeVisibilityWithAlpha(progressView, true);

                    // Removes whatever occupies the container, so detailFragment stays null until
                    // a new screen is shown.
                    Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);
                    if (fragment != null) {
                        getChildFragmentManager().beginTransaction()
                                .remove(fragment)
                                .commitAllowingStateLoss();
                        detailFragment = null;
                    }
                }
            });
        }
    }

    private void hideProgress() {
        VoteLogger.log(TAG, "hideProgress");
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimationTools.changeVisibilityWithAlpha(progressView, false);
                }
            });
        }
    }

    private void showError(final String message) {
        VoteLogger.log(TAG, "showError error=" + message);
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismissing first keeps a single error dialog on screen when errors arrive in
                    // quick succession.
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getLayoutInflater();
                    // The dialog cannot be cancelled, so the OK button is the only way to close
                    // it.
                    builder.setCancelable(false);

                    View errorView = inflater.inflate(R.layout.dialog_error, null);

                    TextView title = errorView.findViewById(R.id.title);
                    final TextView txt = errorView.findViewById(R.id.text);
                    Button button = errorView.findViewById(R.id.button);

                    title.setText(R.string.error);
                    txt.setText(message);
                    button.setText(R.string.ok);
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Dismisses the dialog stored in the field, which is this same dialog
                            // unless a newer error has replaced it.
                            errorDialog.dismiss();
                        }
                    });

                    builder.setView(errorView);

                    errorDialog = builder.create();
                    // The window animation and transparent background are set before show so they
                    // apply to the first display.
                    errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    errorDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                    errorDialog.show();
                    GlobalHelper.fixDialogWidth(getActivity(), errorDialog);
                }
            });
        }
    }

    /**
     * Asks the child fragment manager for the fragment in the container; a replace committed but
     * not yet executed may not show up here yet.
     */
    private Fragment getContainerFragment() {
        return getChildFragmentManager().findFragmentById(R.id.container);
    }
}
