/*
 * Shows the live tab for one LViS event, switching the page between a loading spinner, a countdown
 * to the event start, an info screen (no events or no elements) and a view of the latest published
 * element. An event arrives through setEvent, either from onViewCreated with the last of the
 * activity's live events or from a caller outside. setEvent registers an Event.Callback and
 * subscribes through LViS, and that callback's state and element notifications then choose the
 * screen. Elements are shown as a child React fragment picked by element type, while SSTO elements
 * go to a web view fragment in a separate container. The fields currentElement, sstoElement,
 * detailFragment and sstoFragment record what is on screen, and the callbacks read them to decide
 * whether an update or revocation affects the display.
 */
package co.evrato.fancompanion.ui.navigation.live;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.react.ui.elements.AuditionGameFragment;
import co.evrato.fancompanion.react.ui.elements.LiveGameFragment;
import co.evrato.fancompanion.react.ui.elements.LiveGameResultsFragment;
import co.evrato.fancompanion.react.ui.elements.PollFragment;
import co.evrato.fancompanion.react.ui.elements.PredictionFragment;
import co.evrato.fancompanion.react.ui.elements.QuizFragment;
import co.evrato.fancompanion.react.ui.elements.RankingPollFragment;
import co.evrato.fancompanion.react.ui.elements.Rater2Fragment;
import co.evrato.fancompanion.react.ui.elements.RaterFragment;
import co.evrato.fancompanion.react.ui.elements.SixthSenseAuditions;
import co.evrato.fancompanion.react.ui.elements.SixthSenseSemi;
import co.evrato.fancompanion.react.ui.elements.SwingometerFragment;
import co.evrato.fancompanion.react.ui.elements.SwiperFragment;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.views.AdvancedWebviewFragment;
import co.evrato.fancompanion.util.PointsHelper;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.DateTimeTools;
import co.evrato.mercury.tools.PopupTools;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.ResultCallback;

/**
 * Must be hosted by HomeActivity: onViewCreated and the ACTIVE and FINISHED state handlers cast
 * getActivity() to it.
 */
public class LiveFragment extends Fragment {
    /**
     * NO_ELEMENTS selects the countdown_zero_* setup strings and images, and NO_EVENTS selects the
     * no_tx_* ones.
     */
    enum InfoScreenType {
        NO_ELEMENTS, NO_EVENTS
    }

    private static final String TAG = "LiveFragment";

    // View outlets.

    private View progressView;
    private View countdownScreen;
    private View infoScreen;
    private TextView infoTitle;
    private TextView infoSubtitle;
    private TextView countdownText;
    private ImageView backgroundImage;

    // Countdown timer.

    private CountDownTimer countdownTimer;
    /**
     * Last whole second written to the countdown text, so onTick redraws only when the displayed
     * value changes; it is kept across timers.
     */
    private int lastCountdownSeconds = 0;

    // Data.

    private Event event;
    /**
     * Element shown in the detail fragment, compared by reference in showElementFragment and
     * onElementRevoked, and cleared with the detail fragment.
     */
    private Element currentElement;
    /**
     * Element shown in the SSTO web view; set in showSstoFragment and cleared only by
     * removeSSTOFragment.
     */
    private Element sstoElement;
    /**
     * Child fragment in live_fragment_container, or null when no element view is shown.
     */
    private BaseReactFragment detailFragment;
    /**
     * Web view fragment in ssto_fragment_container, or null; its close observer is cleared when it
     * is removed.
     */
    private AdvancedWebviewFragment sstoFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_live, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The outlets must be bound before showProgressScreen and setEvent below, which use them
        // straight away.
        progressView = view.findViewById(R.id.progress);
        countdownScreen = view.findViewById(R.id.countdown_screen);
        infoScreen = view.findViewById(R.id.info_screen);
        infoTitle = view.findViewById(R.id.info_title);
        infoSubtitle = view.findViewById(R.id.info_subtitle);
        countdownText = view.findViewById(R.id.countdown);
        backgroundImage = view.findViewById(R.id.background);

        TextView titleText = view.findViewById(R.id.title);
        // A tap on the background opens the configured clickthrough URL: in the app when
        // countdown_click_target is "internal", otherwise, including when that entry is missing,
        // in an outside app.
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppSetup.getString("countdown_clickthrough");
                String clickType = AppSetup.getString("countdown_click_target");
                // The literal comes first, so a null clickType falls to the external branch
                // instead of throwing.
                if ("internal".equals(clickType)) {
                    UrlTools.openUrlInternally(getActivity(), url, R.color.colorPrimary);
                } else {
                    UrlTools.openUrlExternally(getActivity(), url);
                }
                if (countdownScreen.getVisibility() != View.VISIBLE) {
                    infoTitle.getText().toString().equals(AppSetup.getString("countdown_zero_title"));
                }
            }
        });

        // Set defaults.

        titleText.setText(AppSetup.getString("countdown_title"));

        // Hide others and show spinner.

        showProgressScreen();

        // HomeActivity gives the live event to this page when LViS inits, but only if the pager
        // has made the page by then; a page made later takes the current live event itself.
        List<Event> liveEvents = ((HomeActivity) getActivity()).getLiveEvents();
        // Only the last entry of the list is used; with an empty list the spinner stays until
        // setEvent is called from elsewhere.
        if (!liveEvents.isEmpty()) {
            setEvent(liveEvents.get(liveEvents.size() - 1));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The timer is stopped so it does not tick while the page is paused; onResume builds a new
        // one from the current server time.
        stopCountdownTimer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only an upcoming event needs the countdown; for other states or no event nothing
        // restarts.
        if (event != null && event.getState() == Event.State.UPCOMING) {
            startCountdownTimer();
        }
    }

    /**
     * A null event, or one whose isProlonged() is false, shows the NO_EVENTS screen at once;
     * otherwise the state callback decides the first real screen.
     */
    public void setEvent(Event event) {
        MLog.d(TAG, "setEvent event=" + (event != null ? event.getName() : "null"));

        this.event = event;

        if (this.event != null && this.event.isProlonged()) {
            listenToEvent(this.event);
            subscribeToEvent(this.event);
        } else {
            showInfoScreen(InfoScreenType.NO_EVENTS);
        }
    }

    public Event getEvent() {
        return event;
    }

    /**
     * A failed subscription is shown to the user as a toast through showError; success is only
     * logged.
     */
    private void subscribeToEvent(final Event event) {
        MLog.d(TAG, "subscribe event=" + event.getName());

        LViS.getInstance().subscribe(event, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                MLog.d(TAG, "subscribe event=" + event.getName() + " onSuccess");
            }

            @Override
            public void onFailed(final String error) {
                MLog.d(TAG, "subscribe event=" + event.getName() + " onFailed error=" + error);
                showError(error);
            }
        });
    }

    private void listenToEvent(final Event event) {
        MLog.d(TAG, "listen event=" + event.getName());

        // Handlers that touch views post to the UI thread themselves, while onStateChanged relies
        // on the show methods to do the posting.
        event.registerCallback(new Event.Callback() {
            @Override
            public void onUpdated() {
                // A changed event while upcoming restarts the countdown, so a new start time is
                // picked up; other states ignore the notification.
                if (!isAdded()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (event.getState() == Event.State.UPCOMING) {
                            stopCountdownTimer();
                            startCountdownTimer();
                        }
                    }
                });
            }

            @Override
            public void onStateChanged(Event.State state) {
                MLog.d(TAG, "listen event=" + event.getName() + " onStateChanged state=" + state);

                // States not listed here leave the screen as it is.
                switch (state) {
                    case UPCOMING:
                        showCountdownScreen();
                        break;
                    case ACTIVE:
                        // The live tab indicator is changed only while the fragment is added,
                        // because getActivity() may be null after detaching.
                        showElementOrNoElements(event);
                        if (isAdded()) {
                            ((HomeActivity) getActivity()).changeLiveTabIndicatorVisibility(true);
                        }
                        break;
                    case FINISHED:
                        showInfoScreen(InfoScreenType.NO_EVENTS);
                        // Clearing the field stops onResume from restarting the countdown and
                        // makes getEvent return null.
                        LiveFragment.this.event = null;
                        if (isAdded()) {
                            ((HomeActivity) getActivity()).changeLiveTabIndicatorVisibility(false);
                        }
                        break;
                }
            }

            @Override
            public void onElementPublished(final Element element) {
                MLog.d(TAG, "listen event=" + event.getName() + " onElementPublished element=" + element.getId());

                if (!isAdded()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The whole history is examined again instead of showing the published
                        // element directly, so the shown element is the one with the latest
                        // updatedAt. A publication that is not SSTO also closes any SSTO view.
                        showElementOrNoElements(event);
                        if (!LViSBridge.isSSTOElement(element)) {
                            removeSSTOFragment();
                        }
                    }
                });
            }

            @Override
            public void onElementUpdated(final Element element) {
                MLog.d(TAG, "listen event=" + event.getName() + " onElementUpdated element=" + element.getId());

                if (!isAdded()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Updates act only while the event is active. Any non-SSTO update replaces
                        // the detail view with that element, even if a different one was shown,
                        // and forceUpdate rebuilds it when it is the same reference.
                        if (event.getState() == Event.State.ACTIVE) {
                            if (!LViSBridge.isSSTOElement(element)) {
                                showElementFragment(element, true);
                                removeSSTOFragment();
                            }
                        }
                    }
                });
            }

            @Override
            public void onElementRevoked(final Element element) {
                MLog.d(TAG, "listen event=" + event.getName() + " onElementRevoked element=" + element.getId());

                if (!isAdded()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Revocation is matched by reference; a revoked element that is neither
                        // shown element leaves the screen unchanged.
                        boolean needShow = false;
                        if (element == currentElement) {
                            // Clearing currentElement first makes showElementFragment build a new
                            // fragment instead of returning early for a matching reference.
                            currentElement = null;
                            needShow = true;
                        } else if (element == sstoElement) {
                            removeSSTOFragment();
                            needShow = true;
                        }

                        if (needShow) {
                            showElementOrNoElements(event);
                        }
                    }
                });
            }
        });
    }

    private void showElementOrNoElements(final Event event) {
        MLog.d(TAG, "showElementScreenOrNoElementsScreen event=" + event.getName());

        // The scan runs over a copy of the event's history list.
        List<Element> history = new ArrayList<>(event.getHistory());
        if (history.size() > 0) {
            // The scan starts from the last entry and replaces it only on a strictly greater
            // updatedAt. With [A=5, B=7, C=7, D=3] it goes D, A, B and keeps B, since C's 7 is not
            // greater; among ties, the earliest wins unless the last entry holds the maximum.
            Element latestElement = history.get(history.size() - 1);
            for (Element element : history) {
                if (element.getUpdatedAt() > latestElement.getUpdatedAt()) {
                    latestElement = element;
                }
            }
            showElement(latestElement);
        } else {
            // An event with an empty history shows the NO_ELEMENTS screen.
            showInfoScreen(InfoScreenType.NO_ELEMENTS);
        }
    }

    private void startCountdownTimer() {
        MLog.d(TAG, "startCountdownTimer");
        // A timer already running (from onResume) is cancelled before it is replaced.
        stopCountdownTimer();

        // The offset turns local time into server time, so the remaining time is startAt (seconds)
        // times 1000 minus server time. With startAt 1000 and server time 940,500 ms that is
        // 59,500 ms; the long division gives 59 seconds, and the timer runs 59,000 ms. Without an
        // event the length is zero.
        long offsetMillis = LViS.getInstance().getServerTime() - System.currentTimeMillis();
        long countdownMillis = event != null ? (event.getStartAt() * 1000L - offsetMillis - System.currentTimeMillis()) : 0L;
        long countdownSeconds = Math.round(countdownMillis / 1000L);

        // A length of zero or less, as when the start time has passed, makes CountDownTimer call
        // onFinish at once.
        countdownTimer = new CountDownTimer(countdownSeconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,800 ms left shows 59.
                int seconds = (int) (millisUntilFinished / 1000L);
                if (seconds != lastCountdownSeconds) {
                    lastCountdownSeconds = seconds;
                    showCountdownSeconds(lastCountdownSeconds);
                }
            }

            @Override
            public void onFinish() {
                // On expiry the text shows zero and the page switches to NO_ELEMENTS without
                // waiting for the event's state change.
                showCountdownSeconds(0L);
                showInfoScreen(InfoScreenType.NO_ELEMENTS);
            }
        }.start();
    }

    private void stopCountdownTimer() {
        MLog.d(TAG, "stopCountdownTimer");

        // The cancelled timer stays in the field, so repeated calls are harmless.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    private void showCountdownSeconds(final long seconds) {
        // The text is set on the view's own message queue; once the fragment is detached no update
        // is posted.
        if (!isAdded()) return;
        countdownText.post(new Runnable() {
            @Override
            public void run() {
                countdownText.setText(DateTimeTools.convertSecondsToHMmSs(seconds));
            }
        });
    }

    /**
     * Unlike the other show methods this one runs directly, not posted; it is called from
     * onViewCreated. Resource 0 clears the background image.
     */
    private void showProgressScreen() {
        MLog.d(TAG, "showProgressScreen");

        progressView.setVisibility(View.VISIBLE);
        infoScreen.setVisibility(View.GONE);
        countdownScreen.setVisibility(View.GONE);
        backgroundImage.setImageResource(0);

        removeDetailFragment();
        removeSSTOFragment();
    }

    private void showInfoScreen(final InfoScreenType infoScreenType) {
        // The device type is read once, before the work is posted.
        final boolean isTablet = RMApplication.isTablet;

        MLog.d(TAG, "showInfoScreen infoScreenType=" + infoScreenType);

        if (!isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                countdownScreen.setVisibility(View.GONE);
                infoScreen.setVisibility(View.VISIBLE);

                // The info screen replaces everything else: the countdown stops and both child
                // fragments are removed.
                stopCountdownTimer();
                removeDetailFragment();
                removeSSTOFragment();

                switch (infoScreenType) {
                    case NO_ELEMENTS:
                        infoTitle.setText(AppSetup.getString("countdown_zero_title"));
                        infoSubtitle.setText(AppSetup.getString("countdown_zero_subtitle"));
                        String backgroundEntry = isTablet ?
                                "countdown_zero_tablet_img" : "countdown_zero_mobile_img";
                        String backgroundUrl = AppSetup.getString(backgroundEntry);
                        // A missing or empty image URL leaves whatever image the background
                        // already holds.
                        if (!TextUtils.isEmpty(backgroundUrl)) {
                            Picasso.with(getActivity()).load(UrlTools.fixUrl(backgroundUrl)).into(backgroundImage);
                        }
                        break;
                    case NO_EVENTS:
                        infoTitle.setText(AppSetup.getString("no_tx_title"));
                        infoSubtitle.setText(AppSetup.getString("no_tx_subtitle"));
                        String noEventsBackgroundEntry = isTablet ?
                                "no_tx_tablet_img" : "no_tx_mobile_img";
                        String noEventsBackgroundUrl = AppSetup.getString(noEventsBackgroundEntry);
                        if (!TextUtils.isEmpty(noEventsBackgroundUrl)) {
                            Picasso.with(getActivity()).load(UrlTools.fixUrl(noEventsBackgroundUrl)).into(backgroundImage);
                        }
                        break;
                }
            }
        });
    }

    private void showCountdownScreen() {
        MLog.d(TAG, "showCountdownScreen");

        if (!isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                countdownScreen.setVisibility(View.VISIBLE);
                infoScreen.setVisibility(View.GONE);

                // The countdown screen uses its own image keys, picked by device type.
                String backgroundEntry = RMApplication.isTablet ?
                        "countdown_tablet_image" : "countdown_mobile_image";
                String backgroundUrl = AppSetup.getString(backgroundEntry);
                if (!TextUtils.isEmpty(backgroundUrl)) {
                    Picasso.with(getActivity()).load(UrlTools.fixUrl(backgroundUrl)).into(backgroundImage);
                }

                removeDetailFragment();
                removeSSTOFragment();

                // The timer is started inside the posted runnable, so it is created on the UI
                // thread after the screen is visible.
                startCountdownTimer();
            }
        });
    }

    private void showElement(final Element element) {
        if (!isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                countdownScreen.setVisibility(View.GONE);
                infoScreen.setVisibility(View.GONE);
                // The background is cleared so no countdown or info image shows behind the
                // element.
                backgroundImage.setImageResource(0);

                // Detect SSTO.

                if (LViSBridge.isSSTOElement(element)) {
                    showSstoFragment(element);
                    return;
                }

                // Show element.

                boolean ok = showElementFragment(element, false);
                // false means no fragment type matched the element.
                if (!ok) {
                    showInfoScreen(InfoScreenType.NO_ELEMENTS);
                }
            }
        });
    }

    private void showError(final String message) {
        MLog.d(TAG, "showError error=" + message);

        if (!isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Errors are shown as a toast and do not change the current screen.
                PopupTools.showToast(getContext(), message);
            }
        });
    }

    //region Detail fragment

    private boolean showElementFragment(final Element element, boolean forceUpdate) {
        // The same reference without forceUpdate counts as already shown, so no transaction runs.
        if (element == currentElement && !forceUpdate) {
            return true;
        }

        // The checks run in order and the first match wins. An element matching several predicates
        // gets the earliest fragment type. If none match, the method returns false and the caller
        // shows the NO_ELEMENTS screen, which removes the fragment shown so far.
        BaseReactFragment shownFragment = detailFragment;
        // The previous fragment is kept aside so it can be restored if no type matches.
        detailFragment = null;
        if (LViSBridge.isSixthSenseAuditionsElement(element)) {
            detailFragment = new SixthSenseAuditions();
        } else if (LViSBridge.isSwiperElement(element)) {
            detailFragment = new SwiperFragment();
        } else if (LViSBridge.isLivePlayElement(element)) {
            detailFragment = new LiveGameFragment();
        } else if (LViSBridge.isLivePlayResults(element)) {
            detailFragment = new LiveGameResultsFragment();
        } else if (LViSBridge.isSixthSenseSemiElement(element)) {
            detailFragment = new SixthSenseSemi();
        } else if (LViSBridge.isRaterElement(element)) {
            detailFragment = new RaterFragment();
        } else if (LViSBridge.isRater2Element(element)) {
            detailFragment = new Rater2Fragment();
        } else if (LViSBridge.isSwingometerElement(element)) {
            detailFragment = new SwingometerFragment();
        } else if (LViSBridge.isRankingPollElement(element)) {
            detailFragment = new RankingPollFragment();
        } else if (LViSBridge.isQuizElement(element)) {
            detailFragment = new QuizFragment();
        } else if (LViSBridge.isAuditionGameElement(element)) {
            detailFragment = new AuditionGameFragment();
        } else if (LViSBridge.isPollElement(element)) {
            detailFragment = new PollFragment();
        } else if (LViSBridge.isPredictionElement(element)) {
            detailFragment = new PredictionFragment();
        }

        if (detailFragment != null) {
            MLog.d(TAG, "showElementFragment element=" + element.getId());
            // The fragment gets the current event, the element, the device type and whether the
            // element carries points.
            detailFragment.setRootViewColor(R.color.colorLiveBackground);
            currentElement = element;
            detailFragment.setData(event, currentElement, true, RMApplication.isTablet, PointsHelper.isElementHasPoints(currentElement));
            // replace swaps out any earlier detail fragment; commitAllowingStateLoss keeps the
            // commit from throwing when it runs after the activity's state has been saved.
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.live_fragment_container, detailFragment)
                    .commitAllowingStateLoss();
            return true;
        }
        // Nothing matched: the earlier fragment reference is restored and currentElement is left
        // as it was.
        detailFragment = shownFragment;
        return false;
    }

    private void removeDetailFragment() {
        // Both fields are cleared together, so the next showElementFragment call builds a new
        // fragment for any element.
        if (detailFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(detailFragment)
                    .commitAllowingStateLoss();
            detailFragment = null;
            currentElement = null;
        }
    }

    /**
     * Returns null when no element view is shown.
     */
    public BaseReactFragment getDetailFragment() {
        return detailFragment;
    }

    //endregion

    //region SSTO

    private void showSstoFragment(final Element element) {
        // Same element is already shown.
        if (element == sstoElement) {
            // Compared by reference; a different element with the same content is shown again.
            return;
        }

        // Parse.
        String url = LViSBridge.Parser.getSSTOUrl(element);
        // The web view address comes from the element through LViSBridge.Parser.
        MLog.d(TAG, "showSSTOFragment url=" + url);

        // Remember.
        sstoElement = element;

        // Launch.
        sstoFragment = AdvancedWebviewFragment.newInstance(url, true, false);
        // replace swaps out any SSTO view already in the container; the tag is the class's simple
        // name.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.ssto_fragment_container, sstoFragment, AdvancedWebviewFragment.class.getSimpleName())
                .commitAllowingStateLoss();

        // Remove when the web view asks to close.
        sstoFragment.setCloseObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                removeSSTOFragment();
            }
        });
    }

    /**
     * Public, so the host can close the SSTO view; with no SSTO fragment it does nothing.
     */
    public void removeSSTOFragment() {
        if (sstoFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(sstoFragment)
                    .commitAllowingStateLoss();
            // The observer is detached so the removed fragment can no longer call back into this
            // page.
            sstoFragment.setCloseObserver(null);
            sstoFragment = null;
            // Clearing sstoElement lets the same element be shown again later.
            sstoElement = null;
        }
    }

    //endregion
}
