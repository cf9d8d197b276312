/*
 * Runs a voting screen that signs the user in through Auth0's hosted login, checks the access
 * token's email-verified claim, and exchanges the token with a backend for a signed user id before
 * any vote is shown. Control starts at onInit or onConnectionChanged and runs through
 * loginAutomatically to either fetchCredentials or the web login, then parseCredentials,
 * verifyEmail and signWithBackend on a worker thread. signWithBackend then calls signIn, sets
 * authenticated and replays setEvent, which subscribes to or listens for the event. Event
 * callbacks feed handleState and the element handlers, and the show methods replace the child in
 * R.id.container on the UI thread and record it in detailFragment. Each failure maps to a
 * VoteError whose screen offers buttons that re-enter the flow at fetchCredentials, the web login,
 * setEvent or logOut.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.auth0;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.react.ui.elements.PollFragment;
import co.evrato.fancompanion.react.ui.vote.VoteClosedFragment;
import co.evrato.fancompanion.react.ui.vote.VoteFragment;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.vote.evrato.IEvratoVote;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.GAVoteErrorsTracker;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.ReconnectionValidator;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteHelper;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteLogger;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.mercury.tools.HttpTools;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.authentication.storage.CredentialsManagerException;
import com.auth0.android.authentication.storage.SecureCredentialsManager;
import com.auth0.android.authentication.storage.SharedPreferencesStorage;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.jwt.JWT;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;
import com.crashlytics.android.Crashlytics;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONObject;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.core.User;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.FlexiPoll;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.ResultCallback;

/**
 * Implements IEvratoVote for its host. It takes onInit, connection changes, the current event and
 * a state observer, reports Open or Closed back through that observer, and exposes the child
 * screen currently shown through getDetailFragment.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Auth0VoteFragment extends Fragment implements IEvratoVote {
    /**
     * VoteLogger writes every line from this fragment under this tag.
     */
    public static final String TAG = "Auth0VoteFragment";
    /**
     * Each failure point in the flow maps to one constant. The constructor argument is the
     * AppSetup key of the message text. showError groups the constants to decide which buttons the
     * error screen offers. Some constants share a key: SignerInternal and SignerUnknown both show
     * the signature-retrieval message.
     */
    enum VoteError {
        /**
         * These constants come from the local login step and from saving, reading and decoding the
         * stored token.
         */
        RegistrationLogin("text_vote_error_login_or_registration"),
        RegistrationTokenRetrieval("text_vote_error_token_retrieval"),
        RegistrationTokenSaving("text_vote_error_token_saving"),
        RegistrationTokenParsing("text_vote_error_token_parsing"),

        /**
         * These constants come from non-success HTTP codes of the backend signing call.
         * handleSignResponse picks one by code, and SignerUnknown covers every unlisted code.
         */
        SignerTokenInvalid("text_vote_error_token_invalid"),
        SignerTokenExpired("text_vote_error_token_expired"),
        SignerEmailNotConfirmed("text_vote_error_email_not_confirmed"),
        SignerTooManyRegistrationAttempts("text_vote_error_too_many_registration_attempts"),
        SignerInvalidUserId("text_vote_error_invalid_user_id"),
        SignerUserDoesntExist("text_vote_error_user_does_not_exist"),
        SignerInternal("text_vote_error_signature_retrieval"),
        SignerUnknown("text_vote_error_signature_retrieval"),

        /**
         * These constants come from checks made in this fragment. AppEmailNotConfirmed and
         * AppEmailValidation come from verifyEmail, and AppSignatureParsing from any exception
         * inside signWithBackend.
         */
        AppEmailNotConfirmed("text_vote_error_email_not_confirmed"),
        AppEmailValidation("text_vote_error_email_validation"),
        AppSignatureParsing("text_vote_error_signature_parsing"),

        /**
         * onConnectionChanged raises this error on reconnect when ReconnectionValidator reports
         * too many invalid sessions. AppEventSubscription is raised when subscribeToEvent fails.
         */
        EnmasseSessionSigningError("text_vote_error_session_signing"),
        AppEventSubscription("text_vote_error_event_subscription");

        private final String messageKey;

        VoteError(String messageKey) {
            this.messageKey = messageKey;
        }

        public String getMessageKey() {
            return messageKey;
        }

        /**
         * All errors share one alert title key, and only the message differs between them.
         */
        public String getTitleKey() {
            return "text_vote_error_alert_title";
        }
    }

    /**
     * getAuth0 creates this lazily in OIDC-conformant mode. The web login and the credentials
     * manager share it.
     */
    private Auth0 auth0;
    /**
     * getCredentialsManager builds this lazily over SharedPreferences storage. It saves, returns
     * and clears the tokens that loginAutomatically relies on.
     */
    private SecureCredentialsManager credentialsManager;
    private View progressView;
    /**
     * The field is kept so a second showLogOutAlert can dismiss the previous dialog, and so the
     * dialog's own buttons can dismiss it.
     */
    private AlertDialog logOutDialog;

    /**
     * getBackendUrl caches this value on first use.
     */
    private String backendUrl;

    /**
     * signWithBackend sets this to true only after a successful signing, and logOut sets it back
     * to false. While it is false, setEvent only stores the event and changes no screen.
     */
    private boolean authenticated;

    /**
     * This holds the last event given to setEvent. Signing and the subscription retry button
     * replay setEvent with it.
     */
    private Event event;
    /**
     * This is the child screen last placed in the container. showProgress sets it back to null
     * when it removes that screen.
     */
    private Fragment detailFragment;
    /**
     * The host observer is told IEvratoVote.State.Open or Closed as screens change. It is called
     * without a null check, so setStateListener has to run before the first vote or closed screen
     * appears.
     */
    private Observer stateObserver;
    /**
     * This is the "sub" claim of the current access token, set in parseCredentials. It is the key
     * for the stored backend user id, and it is passed to the vote screen.
     */
    private String externalUserId;
    /**
     * This set holds the subjects whose thanks-for-registration screen has been confirmed. If such
     * a subject still has an unverified email, the user gets an error instead of the thanks screen
     * again. The set lives in memory only, and logOut does not clear it.
     */
    private Set<String> registeredSubjects = new HashSet<>();

    /**
     * initTracking creates this, and showError uses it to report each error.
     */
    private GAVoteErrorsTracker errorsTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evrato_vote_auth0, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // errorsTracker is only created here, and every showError call reads it.
        initTracking();
    }

    /**
     * On tablets the container takes the fixed menu width and the tablet background. On phones
     * only the phone item background is made visible.
     */
    private void initViews(View view) {
        progressView = view.findViewById(R.id.progress);

        if (RMApplication.isTablet) {
            // getDimension returns pixels as a float, and the cast truncates it to whole pixels.
            int width = (int) getResources().getDimension(R.dimen.menu_bg_width);
            FrameLayout container = view.findViewById(R.id.container);
            ((RelativeLayout.LayoutParams) container.getLayoutParams()).width = width;
            view.setBackgroundResource(R.drawable.menu_background_tablet);
            view.findViewById(R.id.tablet_items_bg).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.phone_items_bg).setVisibility(View.VISIBLE);
        }
    }

    private void initTracking() {
        // This initialises ReconnectionValidator, whose static state onConnectionChanged reads and
        // updates.
        ReconnectionValidator.init();
        String id = AppSetup.getString("text_vote_error_reports_ga_id");
        errorsTracker = new GAVoteErrorsTracker(getContext(), id);
        // This writes a separator into the vote log so each new view of the fragment starts a
        // visibly new block.
        log("// -----");
    }

    /**
     * The single-argument form logs the message unchanged under the tag.
     */
    private void log(String message) {
        VoteLogger.log(TAG, message);
    }

    // Logs "<method> <message>" under this fragment's tag
    private void log(String method, String message) {
        VoteLogger.log(TAG, method + " " + message);
    }

    /**
     * This reports the error, builds the buttons for its group and hands both to showErrorScreen.
     * Every VoteError constant falls into one of the four groups, so each error screen has at
     * least one button.
     */
    private void showError(final VoteError error) {
        log("showError", "error=" + error);
        // A detached fragment has no activity, so getActivity would return null below.
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The report is sent under the platform category, with the constant's name and the
                // current Enmasse session id.
                errorsTracker.trackEvent(GAVoteErrorsTracker.Category.PLATFORM, error.name(), Enmasse.getInstance().getSessionId());

                String ok = AppSetup.getString("text_vote_error_alert_ok_button");
                String tryAgain = AppSetup.getString("text_vote_error_alert_try_again_button");
                String loginOrRegistrationAgain = AppSetup.getString("text_vote_error_alert_login_or_register_again_button");

                List<Pair<String, Observer>> buttons = new ArrayList<>();

                switch (error) {
                    // Login and token-storage failures get a single OK button. It logs out, which
                    // clears the stored credentials and returns to the login screen.
                    case RegistrationLogin:
                    case RegistrationTokenSaving:
                    case RegistrationTokenParsing:
                    case SignerTooManyRegistrationAttempts:
                        buttons.add(new Pair<String, Observer>(ok,
                                new Observer() {
                                    @Override
                                    public void update(Observable observable, Object o) {
                                        logOut();
                                    }
                                }
                        ));
                        break;

                    // For retryable failures, "try again" shows the spinner and reads the stored
                    // credentials again. That re-runs parsing, the email check and backend
                    // signing. The second button logs out.
                    case RegistrationTokenRetrieval:
                    case AppEmailValidation:
                    case AppSignatureParsing:
                    case SignerTokenInvalid:
                    case SignerTokenExpired:
                    case SignerInvalidUserId:
                    case SignerUserDoesntExist:
                    case SignerInternal:
                    case SignerUnknown:
                    case EnmasseSessionSigningError:
                        buttons.add(new Pair<String, Observer>(tryAgain,
                                new Observer() {
                                    @Override
                                    public void update(Observable observable, Object o) {
                                        showProgress();
                                        fetchCredentials();
                                    }
                                }
                        ));
                        buttons.add(new Pair<String, Observer>(loginOrRegistrationAgain,
                                new Observer() {
                                    @Override
                                    public void update(Observable observable, Object o) {
                                        logOut();
                                    }
                                }
                        ));
                        break;

                    // For an unverified email, "try again" opens the hosted login again so that a
                    // fresh token can carry the updated claim. The second button logs out.
                    case SignerEmailNotConfirmed:
                    case AppEmailNotConfirmed:
                        buttons.add(new Pair<String, Observer>(tryAgain,
                                new Observer() {
                                    @Override
                                    public void update(Observable observable, Object o) {
                                        showLoginWebPage();
                                    }
                                }
                        ));
                        buttons.add(new Pair<String, Observer>(loginOrRegistrationAgain,
                                new Observer() {
                                    @Override
                                    public void update(Observable observable, Object o) {
                                        logOut();
                                    }
                                }
                        ));
                        break;

                    // For a failed subscription, "try again" replays setEvent with the stored
                    // event. That subscribes again if the event is still prolonged and not yet
                    // subscribed.
                    case AppEventSubscription:
                        buttons.add(new Pair<String, Observer>(tryAgain,
                                new Observer() {
                                    @Override
                                    public void update(Observable observable, Object o) {
                                        setEvent(event);
                                    }
                                }
                        ));
                        break;
                }

                showErrorScreen(error, buttons);
            }
        });
    }

    @Override
    public void onInit() {
        boolean showVotePlaceholder = AppSetup.getBoolean("show_vote_closed_placeholder");
        log("onInit", "showVotePlaceholder=" + showVotePlaceholder);
        loginAutomatically();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        log("onConnectionChanged", "connected=" + connected);
        if (!connected) {
            showProgress();
            // Only a drop that follows a real connection ends a tracked session. With false, false
            // in a row, the second call sees wasConnected false and does not end the session
            // again.
            if (ReconnectionValidator.wasConnected) {
                ReconnectionValidator.trackSessionEnd();
            }
        } else {
            boolean tooMany = ReconnectionValidator.tooManyInvalidSessions();
            log("onConnectionChanged", "tooManyInvalidSessions=" + tooMany);

            if (tooMany) {
                showError(VoteError.EnmasseSessionSigningError);
            } else {
                // onInit runs before the new session is tracked as started.
                onInit();
                ReconnectionValidator.trackSessionStart();
            }
        }

        // This is stored after the branches so that the check above compares against the previous
        // state, not the current one.
        ReconnectionValidator.wasConnected = connected;
    }

    @Override
    public void setEvent(Event event) {
        log("setEvent", "event=" + (event != null ? event.getName() : "null") + " authenticated=" + authenticated);
        // The event is stored even when not authenticated, so signWithBackend can replay setEvent
        // once signing succeeds.
        this.event = event;

        if (!authenticated) {
            return;
        }

        // Only a prolonged event gets its screen from its state. A null or non-prolonged event
        // always shows the closed screen.
        if (event != null && event.isProlonged()) {
            if (event.isSubscribed()) {
                // Listened to again after a log-out took the callback away.
                listenForChanges(event);
                // No subscription happens on this path, so the current state is drawn directly.
                handleState(event.getState());
            } else {
                // The callback is registered before subscribe is called, so state changes that
                // follow the subscription reach handleState.
                listenForChanges(event);
                subscribeToEvent(event);
            }
        } else {
            showVoteClosedScreen();
        }
    }

    @Override
    public void setStateListener(Observer observer) {
        stateObserver = observer;
    }

    @Override
    public Fragment getDetailFragment() {
        return detailFragment;
    }

    /**
     * ACTIVE shows the vote screen only when VoteHelper finds a poll element that is not stopped,
     * and otherwise the closed screen. States not listed here leave the screen as it is.
     */
    private void handleState(Event.State state) {
        switch (state) {
            case ACTIVE:
                FlexiPoll pollElement = VoteHelper.getVoteElement(event);
                if (pollElement != null && !pollElement.isStopped()) {
                    showVoteOpenScreen(event, pollElement);
                } else {
                    showVoteClosedScreen();
                }
                break;

            case FINISHED:
                showVoteClosedScreen();
                // showVoteClosedScreen returns without notifying when the closed screen is already
                // shown. This call makes sure the host hears Closed when the event finishes.
                stateObserver.update(null, IEvratoVote.State.Closed);
                break;

            case UPCOMING:
                showVoteClosedScreen();
                break;
        }
    }

    /**
     * Success is only logged. Failure shows the subscription error, whose button replays setEvent.
     */
    private void subscribeToEvent(final Event event) {
        log("subscribe", "event=" + event.getName());
        LViS.getInstance().subscribe(event, new ResultCallback() {
            @Override
            public void onSuccess(Object arg) {
                log("subscribe", "event=" + event.getName() + " onSuccess");
            }

            @Override
            public void onFailed(String error) {
                log("subscribe", "event=" + event.getName() + " onFailed error=" + error);
                showError(VoteError.AppEventSubscription);
            }
        });
    }

    /**
     * logOut later replaces this callback with null, so event updates stop driving screens until
     * the next sign-in registers it again.
     */
    private void listenForChanges(final Event event) {
        log("listen", "event=" + event.getName());
        event.registerCallback(new Event.Callback() {

            @Override
            public void onStateChanged(Event.State state) {
                log("listen", "event=" + event.getName() + " onStateChanged state=" + state);
                handleState(state);
            }

            @Override
            public void onElementPublished(Element element) {
                log("listen", "event=" + event.getName() + " onElementPublished element=" + element.getId());
                // A newly published element rebuilds the vote screen with whatever VoteHelper
                // picks as the vote element. If it finds none, the screen is left unchanged.
                FlexiPoll pollElement = VoteHelper.getVoteElement(event);
                if (pollElement != null) {
                    showVoteOpenScreen(event, pollElement);
                }
            }

            @Override
            public void onUpdated() {
            }

            @Override
            public void onElementUpdated(Element element) {
                log("listen", "event=" + event.getName() + " onElementUpdated element=" + element.getId());
                // The vote screen is rebuilt only when the updated element is the same object as
                // the current vote element. When no vote element remains, the closed screen is
                // shown.
                FlexiPoll pollElement = VoteHelper.getVoteElement(event);
                if (pollElement != null) {
                    if (pollElement == element) {
                        showVoteOpenScreen(event, pollElement);
                    }
                } else {
                    showVoteClosedScreen();
                }
            }

            @Override
            public void onElementRevoked(Element element) {
                log("listen", "event=" + event.getName() + " onElementRevoked element=" + element.getId());
                // A revoked element matters only if it is the one on screen. In that case the next
                // vote element is shown if there is one, and otherwise the closed screen.
                if (element == getCurrentElement()) {
                    FlexiPoll pollElement = VoteHelper.getVoteElement(event);
                    if (pollElement != null) {
                        showVoteOpenScreen(event, pollElement);
                    } else {
                        showVoteClosedScreen();
                    }
                }
            }
        });
    }

    /**
     * This returns null whenever the container holds anything other than a VoteFragment, or
     * nothing at all while the spinner is up.
     */
    private Element getCurrentElement() {
        Fragment currentFragment = getCurrentFragment();

        if (currentFragment != null && currentFragment instanceof VoteFragment) {
            return ((VoteFragment)currentFragment).getElement();
        }

        return null;
    }

    /**
     * When the poll fragment reports its element as stopped, the closed screen replaces it.
     */
    private void observeElementStopped(VoteFragment voteFragment) {
        voteFragment.externalObserver = new PollFragment.ExternalObserver() {
            @Override
            public void onElementStopped() {
                showVoteClosedScreen();
            }
        };
    }

    // Auth0

    private Auth0 getAuth0() {
        // OIDC-conformant mode is set once, at creation, before the web login or the API client
        // uses this instance.
        if (auth0 == null) {
            auth0 = new Auth0(getContext());
            auth0.setOIDCConformant(true);
        }
        return auth0;
    }

    /**
     * The manager is built over getAuth0, so the API client and the web login share one Auth0
     * instance.
     */
    private SecureCredentialsManager getCredentialsManager() {
        if (credentialsManager == null) {
            AuthenticationAPIClient authApiClient = new AuthenticationAPIClient(getAuth0());
            credentialsManager = new SecureCredentialsManager(getContext(), authApiClient, new SharedPreferencesStorage(getContext()));
        }
        return credentialsManager;
    }

    private void showLoginWebPage() {
        // Scheme, audience and scope come from string resources. Both failure overloads, the
        // dialog one and the exception one, map to RegistrationLogin.
        log("openRegistrationLoginWebPage");
        String auth0Scheme = getString(R.string.com_auth0_scheme);
        String auth0Audience = getString(R.string.com_auth0_audience);
        String scope = getString(R.string.com_auth0_scope);
        WebAuthProvider
                .init(getAuth0())
                .withScheme(auth0Scheme)
                .withAudience(auth0Audience)
                .withScope(scope)
                .start(getActivity(), new AuthCallback() {
                    @Override
                    public void onFailure(@NonNull Dialog dialog) {
                        log("openRegistrationLoginWebPage", "onFailure");
                        showError(VoteError.RegistrationLogin);
                    }

                    @Override
                    public void onFailure(AuthenticationException exception) {
                        log("openRegistrationLoginWebPage", "onFailure exception=" + exception);
                        showError(VoteError.RegistrationLogin);
                    }

                    @Override
                    public void onSuccess(@NonNull final Credentials credentials) {
                        log("openRegistrationLoginWebPage", "onSuccess");
                        showProgress();

                        try {
                            log("saveCredentials");
                            // Credentials are saved before parsing, so loginAutomatically can find
                            // them later even if the email check or signing fails.
                            getCredentialsManager().saveCredentials(credentials);
                        } catch (Exception e) {
                            showError(VoteError.RegistrationTokenSaving);
                            // The flow stops here. The error's only button logs out and clears
                            // whatever was stored.
                            return;
                        }

                        parseCredentials(credentials);
                    }
                });
    }

    private void loginAutomatically() {
        // Without valid stored credentials, the login screen is shown. With them, they are read
        // and passed into the same parsing path the web login uses.
        boolean hasValidCredentials = getCredentialsManager().hasValidCredentials();
        log("loginAutomatically", "hasValidCredentials=" + hasValidCredentials);
        if (!hasValidCredentials) {
            showRegistrationOrLoginScreen();
        } else {
            fetchCredentials();
        }
    }

    private void fetchCredentials() {
        log("getCredentials");
        // On success, the credentials go to parseCredentials. On failure,
        // RegistrationTokenRetrieval is shown, whose "try again" comes back here.
        getCredentialsManager().getCredentials(new BaseCallback<Credentials, CredentialsManagerException>() {
            @Override
            public void onSuccess(Credentials credentials) {
                log("getCredentials", "onSuccess");
                parseCredentials(credentials);
            }

            @Override
            public void onFailure(CredentialsManagerException error) {
                log("getCredentials", "onFailure error=" + error);
                showError(VoteError.RegistrationTokenRetrieval);
            }
        });
    }

    private void parseCredentials(Credentials credentials) {
        log("parseCredentials");
        String accessToken;
        JWT jwt;
        // Any exception from reading or decoding the access token ends the flow with
        // RegistrationTokenParsing.
        try {
            accessToken = credentials.getAccessToken();
            jwt = new JWT(accessToken);
            // externalUserId is set here, before verifyEmail and signWithBackend read it.
            externalUserId = jwt.getClaim("sub").asString();
        } catch (Exception e) {
            log("parseCredentials", "error=" + e);
            showError(VoteError.RegistrationTokenParsing);
            return;
        }
        verifyEmail(jwt, accessToken);
    }

    private void verifyEmail(JWT jwt, String accessToken) {
        log("verifyEmail");
        boolean emailConfirmed;
        try {
            // This reads a namespaced custom claim. Any exception, including a null result being
            // unboxed into the boolean, ends the flow with AppEmailValidation.
            emailConfirmed = jwt.getClaim("https://auth.tv2.dk/email_verified").asBoolean();
        } catch (Exception e) {
            log("verifyEmail", "error=" + e);
            showError(VoteError.AppEmailValidation);
            return;
        }
        log("verifyEmail", "emailConfirmed=" + emailConfirmed);
        if (!emailConfirmed) {
            // The first unverified sign-in of a subject shows the thanks screen. Its continue
            // button adds the subject to registeredSubjects and reopens the login. If the new
            // token is still unverified, this branch then shows AppEmailNotConfirmed instead of
            // the thanks screen.
            if (!registeredSubjects.contains(externalUserId)) {
                showThanksForRegistrationScreen();
            } else {
                showError(VoteError.AppEmailNotConfirmed);
            }
        } else {
            signWithBackend(accessToken);
        }
    }

    /**
     * Stored credentials are cleared and the user is signed out: the event's updates show no vote
     * screen until the next sign-in. externalUserId and registeredSubjects keep their values.
     */
    public void logOut() {
        log("logOut");
        authenticated = false;
        if (event != null) event.registerCallback(null);
        clearLocalCredentials();
        showRegistrationOrLoginScreen();
    }

    private void clearLocalCredentials() {
        log("clearLocalCredentials");
        getCredentialsManager().clearCredentials();
    }

    // Backend

    private String getBackendUrl() {
        // The URL is the "data" string of the first entry in the "auth0" assets array. If that
        // entry is missing or has the wrong shape, the call throws inside signWithBackend's try
        // and surfaces as AppSignatureParsing.
        if (backendUrl == null) {
            backendUrl = LViS.getInstance().getAssets().getAsJsonArray("auth0").get(0).getAsJsonObject().get("data").getAsString();
        }
        return backendUrl;
    }

    private void signWithBackend(final String accessToken) {
        // Network calls run on a new thread. Every screen change that follows posts back to the UI
        // thread by itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A subject with no stored backend user id registers through POST with the
                    // token in a JSON body. One with a stored id fetches a signature through GET
                    // with the id and token in the query.
                    String userId = ExternalIdentitiesStorage.getInstance().getUserIdForExternalIdentity(externalUserId);
                    boolean userExists = !TextUtils.isEmpty(userId);
                    log("sign", "userExists=" + userExists);
                    android.util.Pair response;
                    if (!userExists) {
                        log("sign", "post");
                        String url = getBackendUrl() + "/user" + "?projectId=" + LViS.getInstance().getProjectUuid();
                        String payload = new JSONObject().put("accessToken", accessToken).toString();
                        response = HttpTools.httpPostExtra(url, payload);
                    } else {
                        log("sign", "get");
                        String url = getBackendUrl() + "/user" + "?projectId=" + LViS.getInstance().getProjectUuid() +
                                "&userId=" + userId + "&accessToken=" + accessToken;
                        response = HttpTools.httpGetExtra(url);
                    }

                    int responseCode = (Integer) response.first;
                    String responseBody = (String) response.second;
                    log("sign", "responseCode=" + responseCode);

                    switch (responseCode) {
                        // Both 200 and 201 carry timestamp and signature. A missing timestamp or
                        // signature throws and becomes AppSignatureParsing.
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_CREATED:
                            JSONObject json = new JSONObject(responseBody);

                            // userId is optional in the response. When it is present, it is stored
                            // for the subject and used. When it is absent, the id found in storage
                            // is used.
                            String newUserId = json.has("userId") ? json.getString("userId") : null;
                            long timestamp = json.getLong("timestamp");
                            String signature = json.getString("signature");

                            if (newUserId != null) {
                                log("saveUserId");
                                ExternalIdentitiesStorage.getInstance().saveUserIdForExternalIdentity(externalUserId, newUserId);
                            }

                            String userIdActual = newUserId != null ? newUserId : userId;
                            signIn(userIdActual, timestamp, signature);
                            // authenticated has to be true before setEvent runs, or setEvent
                            // returns without drawing any screen.
                            authenticated = true;
                            setEvent(event);
                            break;

                        default:
                            handleSignResponse(responseCode);
                            break;
                    }

                } catch (Exception e) {
                    log("sign", "exception=" + e);
                    showError(VoteError.AppSignatureParsing);

                    // Reporting is wrapped so that a failure inside Crashlytics cannot escape the
                    // worker thread.
                    try {
                        Crashlytics.logException(e);
                    } catch (Exception ignored) {}
                }
            }
        }).start();
    }

    private void handleSignResponse(int responseCode) {
        // Codes not listed below, for example 502, keep the default SignerUnknown.
        VoteError voteError = VoteError.SignerUnknown;

        switch (responseCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                voteError = VoteError.SignerInvalidUserId;
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                voteError = VoteError.SignerTokenInvalid;
                break;
            // HTTP_CLIENT_TIMEOUT is 408.
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                voteError = VoteError.SignerTokenExpired;
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                voteError = VoteError.SignerEmailNotConfirmed;
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                voteError = VoteError.SignerUserDoesntExist;
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                voteError = VoteError.SignerInternal;
                break;

            // HttpURLConnection has no named constant for 429, so the literal is used.
            case 429:
                voteError = VoteError.SignerTooManyRegistrationAttempts;
                break;

        }
        showError(voteError);
    }

    private void signIn(String userId, long timestamp, String signature) {
        log("signIn");
        // The backend-signed id, timestamp and signature are handed to LViS as a single sign-in.
        User.signIn(userId, timestamp, signature);
    }

    // UI

    private void showRegistrationOrLoginScreen() {
        log("showVoteRegistrationOrLoginScreen");
        // Each show method checks isAdded before posting, and then replaces the container and
        // records the new child in detailFragment.
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Its observer opens the hosted login page when the user acts on the screen.
                VoteLoginRegistrationFragment loginFragment = new VoteLoginRegistrationFragment();
                loginFragment.addObserver(new Observer() {
                    @Override
                    public void update(Observable observable, Object o) {
                        showLoginWebPage();
                    }
                });

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.container, loginFragment, VoteLoginRegistrationFragment.class.getSimpleName());
                // commitAllowingStateLoss lets the replace go through after the activity has saved
                // its state, where commit would throw. The callbacks that land here can arrive at
                // any time.
                transaction.commitAllowingStateLoss();

                detailFragment = loginFragment;
                hideProgress();
            }
        });
    }

    private void showThanksForRegistrationScreen() {
        log("showThanksForRegistrationScreen");
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VoteThanksForRegistrationFragment thanksFragment = new VoteThanksForRegistrationFragment();
                // The first observer confirms registration and reopens the login. The second
                // observer asks whether to log out.
                thanksFragment.addObserver(new Observer() {
                    @Override
                    public void update(Observable observable, Object o) {
                        registeredSubjects.add(externalUserId);
                        showLoginWebPage();
                    }
                }, new Observer() {
                    @Override
                    public void update(Observable observable, Object o) {
                        showLogOutAlert();
                    }
                });

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.container, thanksFragment, VoteThanksForRegistrationFragment.class.getSimpleName());
                transaction.commitAllowingStateLoss();

                detailFragment = thanksFragment;
                hideProgress();
            }
        });
    }

    private void showVoteClosedScreen() {
        log("showVoteClosedScreen");
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the closed screen is already shown, nothing changes and Closed is not
                // reported again.
                if (getCurrentFragment() != null && getCurrentFragment() instanceof VoteClosedFragment) {
                    return;
                }

                VoteClosedFragment closedFragment = new VoteClosedFragment();
                closedFragment.setRootViewColor(android.R.color.transparent);
                // The cast requires the host activity to be a HomeActivity.
                closedFragment.setAppSpecificOptions(((HomeActivity)getActivity()).getAppSpecificOptions());

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.container, closedFragment, VoteClosedFragment.class.getSimpleName());
                transaction.commitAllowingStateLoss();

                detailFragment = closedFragment;
                hideProgress();
                stateObserver.update(null, IEvratoVote.State.Closed);
            }
        });
    }

    private void showVoteOpenScreen(final Event event, final FlexiPoll element) {
        log("showVoteOpenScreen", "event=" + event.getName() + " element=" + element.getId());
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new vote screen replaces the current one every time, even when the same
                // element is already on screen.
                VoteFragment voteFragment = new MultiUserVoteFragment();
                ((MultiUserVoteFragment)voteFragment).setExternalIdentity(externalUserId);

                voteFragment.setRootViewColor(android.R.color.transparent);
                voteFragment.setAppSpecificOptions(((HomeActivity)getActivity()).getAppSpecificOptions());
                voteFragment.setData(event, element);
                voteFragment.setIsVote(true);

                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // The tag uses the VoteFragment name even though the instance is a
                // MultiUserVoteFragment.
                transaction.replace(R.id.container, voteFragment, VoteFragment.class.getSimpleName());
                transaction.commitAllowingStateLoss();

                detailFragment = voteFragment;
                hideProgress();
                stateObserver.update(null, IEvratoVote.State.Open);
                // The stopped observer is attached after the commit is queued, on the same
                // fragment instance that was committed.
                observeElementStopped(voteFragment);
            }
        });
    }

    private void showErrorScreen(final VoteError voteError, final List<Pair<String, Observer>> buttons) {
        log("showErrorScreen", "error=" + voteError);
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Title and message are looked up through AppSetup by the constant's keys. The
                // buttons come from showError's grouping.
                String titleText = AppSetup.getString(voteError.getTitleKey());
                String messageText = AppSetup.getString(voteError.getMessageKey());
                VoteErrorFragment errorFragment = new VoteErrorFragment();
                errorFragment.init(titleText, messageText, buttons);
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.container, errorFragment, VoteErrorFragment.class.getSimpleName());
                transaction.commitAllowingStateLoss();

                detailFragment = errorFragment;

                hideProgress();
            }
        });
    }

    private void showProgress() {
        log("showProgress");
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The spinner is shown and the current child is removed. That leaves
                // detailFragment null, so getDetailFragment returns null until the next screen
                // appears.
                progressView.setVisibility(View.VISIBLE);
                Fragment current = getChildFragmentManager().findFragmentById(R.id.container);
                if (current != null) {
                    getChildFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
                    detailFragment = null;
                }
            }
        });
    }

    private void hideProgress() {
        // This does not post to the UI thread itself. All callers invoke it from inside their
        // runOnUiThread runnables.
        progressView.setVisibility(View.GONE);
    }

    /**
     * This opens a dialog that cannot be cancelled. OK dismisses the dialog and logs out, and
     * cancel only dismisses it.
     */
    public void showLogOutAlert() {
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissing the earlier dialog keeps at most one log-out dialog on screen.
                if (logOutDialog != null) {
                    logOutDialog.dismiss();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = getLayoutInflater();

                builder.setCancelable(false);
                final View layout = inflater.inflate(R.layout.dialog_notification, null);

                Button ok = layout.findViewById(R.id.ok);
                Button cancel = layout.findViewById(R.id.cancel);
                TextView title = layout.findViewById(R.id.title);
                TextView text = layout.findViewById(R.id.text);

                title.setText(AppSetup.getString("text_vote_logout_alert_title"));
                text.setText(AppSetup.getString("text_vote_logout_alert_message"));
                ok.setText(AppSetup.getString("text_vote_logout_alert_ok_button"));
                cancel.setText(AppSetup.getString("text_vote_logout_alert_cancel_button"));

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener reads the field when clicked, and by then the field holds
                        // the dialog created below.
                        logOutDialog.dismiss();
                        logOut();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logOutDialog.dismiss();
                    }
                });

                builder.setView(layout);
                logOutDialog = builder.create();
                logOutDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                logOutDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                logOutDialog.show();

                // The width is adjusted after show.
                GlobalHelper.fixDialogWidth(getContext(), logOutDialog);
            }
        });
    }

    /**
     * This returns whatever child sits in the container now, or null while the spinner is shown.
     */
    private Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentById(R.id.container);
    }
}
