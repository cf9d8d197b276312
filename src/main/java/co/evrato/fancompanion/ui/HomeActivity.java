/*
 * Runs the app's main tabbed screen. It builds one fragment per configured tab and drives a pager
 * that cannot be swiped: the phone uses a TabLayout and the tablet a column of tab views. After
 * AppSetup is loaded it opens the LViS connection. On the first init it gathers the "latest"
 * events, subscribes to them newest first, one page at a time, and turns their history into the
 * grid cells that the LatestFragment reads. Per-event callbacks keep those cells current
 * afterwards. Links from intents, local broadcasts and menu actions pass through openAnyURI, and
 * back presses run through a fixed chain of overlay and back-stack handlers before the task is
 * moved to the background.
 */
package co.evrato.fancompanion.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.helper.CookiePopupManager;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.model.GridCellsList;
import co.evrato.fancompanion.react.core.ReactFragmentActivity;
import co.evrato.fancompanion.react.ui.AppleMusicFragment;
import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.react.ui.ChallengeResultsFragment;
import co.evrato.fancompanion.services.ga.GATracker;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;
import co.evrato.fancompanion.ui.navigation.live.LiveFragment;
import co.evrato.fancompanion.ui.navigation.menu.MenuFragment;
import co.evrato.fancompanion.ui.navigation.menu.MenuItemFragment;
import co.evrato.fancompanion.ui.navigation.shop.fragments.ShopThanksPageFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.IEvratoVote;
import co.evrato.fancompanion.ui.navigation.vote.tectonic.TectonicPollFragment;
import co.evrato.fancompanion.ui.views.AdvancedWebviewFragment;
import co.evrato.fancompanion.ui.views.ReconnectionView;
import co.evrato.fancompanion.util.DeepLinksHelper;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.fancompanion.util.GridHelper;
import co.evrato.mercury.MLog;
import co.evrato.mercury.fragm.TextFragment;
import co.evrato.mercury.selfie.SelfieActivity;
import co.evrato.mercury.tools.AppTools;
import co.evrato.mercury.tools.NetworkTools;
import co.evrato.mercury.tools.PrefsTools;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.util.OrientationManager;
import co.evrato.mercury.views.VerticalViewPager;
import co.evrato.showstores.IShopActivity;
import co.evrato.showstores.IShopListener;
import co.evrato.showstores.api.ShopSettings;
import co.evrato.showstores.model.ShopTab;
import co.evrato.showstores.ui.shop.BaseShopWebViewFragment;
import co.evrato.showstores.ui.shop.ShopFragment;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.sybenor.android.sdk.TectonicSettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.lvis.LViSObserver;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.ResultCallback;

/**
 * Implements IShopActivity so shop fragments can register the listener that openLViS notifies on
 * each LViS init.
 */
public class HomeActivity extends ReactFragmentActivity implements IShopActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Single slot shared by the notification dialog and the network error dialog. Each of them
     * dismisses whatever this holds before creating its own, so at most one of the two is on
     * screen.
     */
    private AlertDialog dialog;
    private VerticalViewPager viewPager;
    /**
     * The tab list from AppSetup. Its order fixes pager positions, tabFragments positions and the
     * order of the tablet tab views, so index i means the same tab in all of them.
     */
    private List<AppSetup.Tab> tabs;
    /**
     * Filled once by createTabFragments in the same order as tabs. TabPagerAdapter hands out these
     * exact instances.
     */
    private List<Fragment> tabFragments = new ArrayList<>();
    public static final String LATEST_TAB_TYPE = "latest";
    /**
     * createTabFragments only assigns these when such a tab exists.
     */
    private int liveTabIndex = -1;
    /**
     * Stays -1 when no vote tab exists. setupHeader, stopOpenVoteTimer and voteBlinkRunnable check
     * for it before they touch voteTitle, which is only set when the tab exists.
     */
    private int voteTabIndex = -1;
    /**
     * Cells shown by the LatestFragment grid and read through getGridCells. Page 0 results and
     * newly published elements go to the front. Older pages are appended at the end.
     */
    private List<GridCell> gridCells = new GridCellsList<>();
    /**
     * Latest and latest-24-plus events, sorted oldest first by sortEventsByTime. Page n subscribes
     * the event at size-1-n, so page 0 is always the newest event.
     */
    private List<Event> latestEvents = new ArrayList<>();
    /**
     * Elements taken out of latest-24-plus events' history by getPageElements. They are handed to
     * later latest events by publish time, and the oldest event takes whatever remains.
     */
    private List<Element> pendingElements = new ArrayList<>();
    /**
     * Highest page subscribed so far. loadMore advances it. onEventPublished also bumps it,
     * because appending a newer event moves every older page one index further back.
     */
    private int pageIndex = 0;
    /**
     * Created with the activity on the main thread and used only by the vote blink.
     * stopOpenVoteTimer clears every callback posted to it.
     */
    private Handler handler = new Handler();
    private TextView voteTitle;
    private String voteDefaultCaption;
    private String voteOpenText;
    /**
     * Toggled by voteBlinkRunnable once a second; true means the vote tab title currently shows
     * voteOpenText.
     */
    public boolean voteOpenBlinking = false;
    private View liveTabIndicator;
    private TabLayout tabLayout;
    private int musicTabIndex = -1;
    private OrientationManager orientationManager;
    private LinearLayout tabletTabsLayout;
    /**
     * Tab index last reported to the React bridge. It is set on page selection, tab touch-down and
     * tablet tab clicks, and by updateTabColors, which points it at the last tab while a profile
     * menu item is shown.
     */
    private int currentTab = 0;
    private ReconnectionView reconnectionView;
    private IShopListener shopListener;
    /**
     * Both colours are loaded in onCreate. getTabColor falls back to selectedTabColor for tab URIs
     * it does not map.
     */
    private int selectedTabColor = 0;
    private int unselectedTabColor = 0;
    private View selfieButton;
    private View backButton;
    /**
     * Not reassigned anywhere in this class. getAppSpecificOptions reports it as is_gp.
     */
    private boolean primaryConfig = true; //GP config by default

    /**
     * True between onResume and onPause. Deep links and the SSTO promo are acted on only while
     * this is set.
     */
    private boolean isResumed;
    /**
     * Last link received from an intent, a message or openUriWithDeepLink. It is not cleared after
     * use, so scheduleOpenUri opens whatever link is held when it fires.
     */
    private String deepLink;
    private String cookieKey = "CookieEnabled";
    /**
     * Reselecting the tab at this index first closes a Latest overlay, and otherwise closes the
     * open detail.
     */
    private int latestTabIndex = -1;

    // Shows incoming messages as a notification dialog
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        // Ignores messages that lack a body or a target, and all messages while the activity is
        // finishing. A missing title is shown as empty text.
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            final String target = intent.getStringExtra("target");

            if (body == null || target == null || isFinishing()) {
                return;
            }

            // The dialog's OK button opens the target as a URI. Cancel only dismisses the dialog.
            postNotificationDialog(title, body, view -> handleMessageTarget(target, view));
        }

        // Stores the target in deepLink before opening it, so handleDeepLink and a later scheduled
        // open read the same value.
        private void handleMessageTarget(String target, View view) {
            deepLink = target;
            openAnyURI(deepLink);
        }
    };

    /**
     * A single listener instance, bound in setupHeader to the back button of whichever header
     * layout is in use.
     */
    private View.OnClickListener backClickListener = this::onBackClick;

    /**
     * Forwards selfie filter analytics, sent as local broadcasts with action
     * ACTION_GOOGLE_ANALYTICS, to the global tracker. It is registered in onCreate and
     * unregistered in onDestroy, so it keeps receiving while the activity is paused.
     */
    private BroadcastReceiver analyticsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("GOOGLE_ANALYTICS_ACTION");
            String label = intent.getStringExtra("GOOGLE_ANALYTICS_LABEL");
            RMApplication.globalTracker.trackEvent(GATracker.Category.SELFIE_FILTERS, action, label);
        }
    };

    private void onBackClick(View view) {
        HomeActivity.this.onBackPressed();
    }

    /**
     * Posts to the UI thread so callers on any thread can trigger the dialog.
     */
    private void postNotificationDialog(final String title, final String body, final View.OnClickListener listener) {
        runOnUiThread(() -> showNotificationDialog(title, body, listener));
    }

    /**
     * Replaces any dialog already in the shared slot. The dialog is not cancelable, so only its
     * two buttons close it.
     */
    private void showNotificationDialog(String title, String body, final View.OnClickListener listener) {
        if (dialog != null) {
            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        builder.setCancelable(false);

        View view = inflater.inflate(R.layout.dialog_notification, null);

        final TextView titleView = view.findViewById(R.id.title);
        final TextView bodyView = view.findViewById(R.id.text);
        Button ok = view.findViewById(R.id.ok);
        Button cancel = view.findViewById(R.id.cancel);

        titleView.setText(title);
        bodyView.setText(body);
        ok.setText(R.string.ok);

        // OK dismisses the dialog first and then runs the caller's action, passing it the clicked
        // button view.
        ok.setOnClickListener(v -> onDialogButtonClick(listener, v));

        cancel.setOnClickListener(v -> onDialogCancel(v));

        builder.setView(view);

        dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        dialog.show();
        GlobalHelper.fixDialogWidth(this, dialog);
    }

    private void onDialogButtonClick(View.OnClickListener listener, View v) {
        dialog.dismiss();
        listener.onClick(v);
    }

    private void onDialogCancel(View v) {
        dialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Closes the LViS singleton before this activity reopens it in openLViS. The call also
        // happens when the activity goes straight back to the splash.
        LViS.getInstance().close();

        if (savedInstanceState != null || AppSetup.isEmpty()) {
            // Restart if the activity is being recreated or AppSetup is not initialized
            openSplash();
            // Returning here skips every step below, so tabs, viewPager, tabLayout and
            // orientationManager stay null while the activity finishes.
            return;
        }

        // Orientation Setup
        if (RMApplication.isTablet) {
            // Orientation is fixed by device class: landscape on tablets, portrait on phones.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_home);
        // Clears the stored video-ended flag, so onResume only reacts to a flag set after this
        // activity was created.
        setVideoEnded(false);

        findViewById(R.id.header_layout_phone).setVisibility(RMApplication.isTablet ? View.GONE : View.VISIBLE);
        findViewById(R.id.header_layout_tablet).setVisibility(RMApplication.isTablet ? View.VISIBLE : View.GONE);
        selectedTabColor = ContextCompat.getColor(HomeActivity.this, R.color.colorBottomTabTextSelected);
        unselectedTabColor = ContextCompat.getColor(HomeActivity.this, R.color.colorBottomTabText);

        String sponsorLogo = AppSetup.getString("app_header_sponsor_logo_image");

        // The sponsor logo is loaded only when configured, into the logo view of whichever header
        // layout is visible.
        if (!TextUtils.isEmpty(sponsorLogo)) {
            ImageView sponsorLogoView = findViewById(RMApplication.isTablet ?
                    R.id.header_sponsor_logo_tablet : R.id.header_sponsor_logo);
            Picasso.with(this).load(UrlTools.fixUrl(sponsorLogo)).into(sponsorLogoView);
        }

        reconnectionView = findViewById(R.id.reconnection_view);

        // The order matters here. tabs must be read before createTabFragments. Fragments must
        // exist before setupHeader builds the pager, because the adapter and the offscreen limit
        // read tabFragments. openLViS runs after that so its callbacks find the fragments and the
        // reconnection view.
        tabs = AppSetup.getTabs();
        createTabFragments();

        setupHeader();

        openLViS();

        // Treats the launch intent like any later one, so a "target" extra on launch is opened the
        // same way.
        onNewIntent(getIntent());
        setupOrientation();
        initShop();

        LocalBroadcastManager.getInstance(this).registerReceiver(analyticsReceiver, new IntentFilter("ACTION_GOOGLE_ANALYTICS"));

        String cookieVersion = AppSetup.getCookieVersion();
        // Keeps only the part of the app version before the first hyphen, so a suffixed version
        // string compares with the cookie version as its base part.
        String appVersion = AppTools.getAppVersion(this).split("-")[0];
        CookiePopupManager cookiePopupManager = new CookiePopupManager(this);
        cookiePopupManager.showIfRequired(appVersion, cookieVersion);
        // Cancelling the cookie popup moves the task to the background instead of finishing the
        // activity.
        cookiePopupManager.setOnCancelAction(this::onCookiePopupCancel);
    }

    private void onCookiePopupCancel(DialogInterface dialogInterface) {
        moveTaskToBack(true);
    }

    @Override
    public void setShopListener(IShopListener listener) {
        shopListener = listener;
    }

    private void setupOrientation() {
        // Sensor orientation changes are forwarded as strings to the React bridge, but only while
        // the bridge exists.
        orientationManager = new OrientationManager(this, SensorManager.SENSOR_DELAY_NORMAL, new OrientationManager.OrientationListener() {
            @Override
            public void onOrientationChange(String screenOrientation) {
                if (RMApplication.reactBridge != null) {
                    RMApplication.reactBridge.sendOrientationChanged(screenOrientation);
                }
            }
        });
        // Enabled here and disabled in onDestroy.
        orientationManager.enable();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 33 is the request code that openTectonicSettingsApp and the tectonic menu item pass.
        // Only a successful result with that code overrides the Tectonic settings.
        if (resultCode == RESULT_OK && requestCode == 33) {
            TectonicSettingsManager.overrideTectonicSettings(this, data);
        }

        // Every result, whatever its request code, is also passed to each non-null fragment in the
        // support fragment manager.
        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Starts SplashActivity with a cross-fade and finishes this activity, so the splash replaces
     * it in the task.
     */
    private void openSplash() {
        Intent splashIntent = new Intent(this, SplashActivity.class);
        startActivity(splashIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        MLog.d(TAG, "onNewIntent intent=" + intent);
        if (intent != null && intent.hasExtra("target")) {
            deepLink = intent.getStringExtra("target");
            // The link opens 500 ms later on the main thread. If openAnyURI routes it to
            // handleDeepLink and LViS has no events yet, nothing happens and the link waits in
            // deepLink for scheduleOpenUri.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openAnyURI(deepLink);
                }
            }, 500);
        }
    }

    public void onResume() {
        super.onResume();
        isResumed = true;

        // A video-ended flag written while the activity was away makes the Latest tab show its
        // recommended video once. The flag is cleared before that happens.
        if (isVideoEnded()) {
            setVideoEnded(false);
            getLatestFragment().showRecommendedVideoFragment();
        }

        // The message receiver listens only while the activity is resumed; onPause removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("ACTION_RECEIVE_MESSAGE"));

        // onSettingsChanged sets this flag. When it is set, the activity closes LViS and goes back
        // to the splash.
        if (PrefsTools.readString("key_need_to_restart").equals("true")) {
            LViS.getInstance().close();
            openSplash();
        }

        // A pending grid reset clears the Latest fragment's tag filter once, then writes "false"
        // back so the reset is not repeated.
        if (PrefsTools.readString("key_reset_grid").equals("true") && getLatestFragment() != null) {
            getLatestFragment().setTag(null);
            PrefsTools.writeString("key_reset_grid", String.valueOf(false));
        }

        if (viewPager != null) {
            // Only page 0 sends a grid view event here. Other pages send nothing from onResume.
            if (viewPager.getCurrentItem() == 0) {
                RMApplication.globalTracker.trackEvent(GATracker.Category.GRID, GATracker.Action.VIEW);

            } else if (viewPager.getCurrentItem() == 1 || viewPager.getCurrentItem() == 2) {

            } else {
                viewPager.getCurrentItem();
            }
        }

        // Counts a header ad impression on every resume.
        RMApplication.globalTracker.trackEvent(GATracker.Category.HEADER_AD, GATracker.Action.IMPRESSION);
    }

    public void onPause() {

        // Unregisters the receiver before clearing isResumed and calling super, so messages stop
        // before the paused state is recorded.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        isResumed = false;
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
        MLog.d(TAG, "onDestroy");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(analyticsReceiver);
        // Null when onCreate went back to the splash before setting it up.
        if (orientationManager != null) orientationManager.disable();
    }

    /**
     * Passes the configured shop navigation tabs and the basket, user agent and search settings to
     * the ShopSettings singleton. onCreate calls it after the tab fragments are created.
     */
    private void initShop() {
        String basketUrl = AppSetup.getString("shop_basket_url");
        String userAgent = AppSetup.getString("shop_user_agent");
        List<ShopTab> shopNavigationsTabs = AppSetup.getShopNavigationsTabs();
        String searchUrl = AppSetup.getString("shop_search_url");
        ShopSettings.getInstance().init(shopNavigationsTabs, basketUrl, userAgent, searchUrl);
    }

    /**
     * Creates one fragment per tab, in tabs order, chosen by tab type. Unknown types fall back to
     * a web view of tab.webviewUrl. If a type appears twice, the index fields keep the later tab.
     */
    private void createTabFragments() {
        for (int i = 0; i < tabs.size(); i++) {
            AppSetup.Tab tab = tabs.get(i);
            switch (tab.type) {
                case LATEST_TAB_TYPE:
                    tabFragments.add(new LatestFragment());
                    latestTabIndex = i;
                    break;
                case "live":
                    tabFragments.add(new LiveFragment());
                    liveTabIndex = i;
                    break;
                case "shop":
                    // Phone shop pages get a bottom margin from content_compensation_margin;
                    // tablets get 0.
                    int marginBottom = RMApplication.isTablet ? 0 :
                            (int) getResources().getDimension(R.dimen.content_compensation_margin);
                    // The native shop when the settings configure a Shopify shop (SplashActivity
                    // then built its client), else the web shop.
                    tabFragments.add(RMApplication.buyClient != null ? new co.evrato.fancompanion.ui.navigation.shop.fragments.ShopFragment()
                            : ShopFragment.newInstance(marginBottom));
                    break;
                case "game":
                    tabFragments.add(TextFragment.newInstance("Game"));
                    break;
                case "vote":
                    tabFragments.add(new TectonicPollFragment());
                    voteTabIndex = i;
                    break;
                case "more":
                    tabFragments.add(new MenuFragment());
                    break;
                case "music":
                    // getMusicFragment casts the fragment at this index, so the index and the
                    // fragment type must stay paired.
                    musicTabIndex = i;
                    tabFragments.add(AppleMusicFragment.newInstance(false));
                    break;
                case "challenge_results":
                   ChallengeResultsFragment challengeResultsFragment = ChallengeResultsFragment.newInstance();
                   challengeResultsFragment.setIsTablet(RMApplication.isTablet);
                   tabFragments.add(challengeResultsFragment);
                   break;
                default:
                    tabFragments.add(AdvancedWebviewFragment.newInstance(tab.webviewUrl, false, true));
            }
        }
    }

    private boolean isVideoEnded() {
        // Reads from the private "VIDEO_SH" preferences file and returns false when the flag was
        // never written.
        return getSharedPreferences("VIDEO_SH", MODE_PRIVATE).getBoolean("VIDEO_IS_ENDED_KEY", false);
    }

    private void setVideoEnded(final boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences("VIDEO_SH", MODE_PRIVATE).edit();
        editor.putBoolean("VIDEO_IS_ENDED_KEY", value);
        editor.apply();
    }

    // Based on tab URI
    private int getTabColor(AppSetup.Tab tab) {
        // For example, a tab with uri "/shop" gets colorShopTab, while "/live" is not mapped and
        // gets selectedTabColor.
        switch (tab.uri) {
            case "/latest":
                return ContextCompat.getColor(this, R.color.colorLatestTab);
            case "/style":
                return ContextCompat.getColor(this, R.color.colorStyleTab);
            case "/voting":
                return ContextCompat.getColor(this, R.color.colorVoteTab);
            case "/shop":
                return ContextCompat.getColor(this, R.color.colorShopTab);
            case "/more":
                return ContextCompat.getColor(this, R.color.colorMoreTab);
            default:
                return selectedTabColor;
        }
    }

    public boolean isCurrentTab(@NonNull String type) {
        // Compares the given type, ignoring case, with the type of the tab at currentTab, so
        // currentTab must be a valid index into tabs.
        return tabs.get(currentTab).type.equalsIgnoreCase(type);
    }

    private void setupHeader() {
        ViewGroup header;

        // On tablets the TabLayout is hidden and the side tab column and its divider are shown.
        // The TabLayout is still built and stays bound to the pager.
        if (RMApplication.isTablet) {
            findViewById(R.id.tab_layout).setVisibility(View.GONE);
            findViewById(R.id.tab_layout_shadow_tablet).setVisibility(View.VISIBLE);
            findViewById(R.id.tablet_tabs_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.tablet_tabs_divider).setVisibility(View.VISIBLE);
            header = findViewById(R.id.header_layout_tablet);
        } else {
            header = findViewById(R.id.header_layout_phone);
        }

        selfieButton = header.findViewById(R.id.selfieButton);
        backButton = header.findViewById(R.id.backButton);
        backButton.setOnClickListener(backClickListener);

        // viewPager must exist before setupTabLayout binds the adapter to it. Both tab sets must
        // be built before the live and vote tab views are looked up below.
        setupViewPager();
        setupTabLayout();
        setupTabletTabs();

        if (liveTabIndex != -1) {
            // Finds the live tab's indicator in whichever tab set is visible.
            // changeLiveTabIndicatorVisibility later toggles this view.
            View liveView = RMApplication.isTablet ? tabletTabsLayout.getChildAt(liveTabIndex) : tabLayout.getTabAt(liveTabIndex).getCustomView();
            liveTabIndicator = liveView.findViewById(R.id.indicator);
        }

        if (voteTabIndex != -1) {
            View voteView = RMApplication.isTablet ? tabletTabsLayout.getChildAt(voteTabIndex) : tabLayout.getTabAt(voteTabIndex).getCustomView();
            voteTitle = voteView.findViewById(R.id.title);
            // Keeps the vote tab's configured caption so blinking and stopOpenVoteTimer can
            // restore it.
            voteDefaultCaption = tabs.get(voteTabIndex).caption;
        }

        voteOpenText = getResources().getString(R.string.open);
        ContextCompat.getColor(this, R.color.colorBottomTabText);
    }

    private String getTabType(int tabIndex) {
        return tabs.get(tabIndex).type;
    }

    private AppSetup.Tab getTab(int tabIndex) {
        return tabs.get(tabIndex);
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.view_pager);

        // The pager is vertical on tablets, matching the side tab column, and horizontal on
        // phones.
        viewPager.setIsVertical(RMApplication.isTablet);
        // Swiping is off, so only tab selection and openTab change the page.
        viewPager.setPagingEnabled(false);
        // An offscreen limit equal to the tab count keeps every tab's page alive, so switching
        // tabs does not rebuild pages.
        viewPager.setOffscreenPageLimit(tabFragments.size());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Page 0 gets onResume and every other page gets onPause on the Latest fragment,
                // whatever type the tab at 0 has.
                if (position == 0) {
                    getLatestFragment().onResume();
                } else {
                    getLatestFragment().onPause();
                }

                // On a latest-type page the Latest fragment sets the header and a grid view is
                // tracked. Any other page clears the header buttons.
                if (LATEST_TAB_TYPE.equals(getTabType(position))) {
                    if (getLatestFragment() != null) {
                        getLatestFragment().setActivityHeader();
                    }
                    RMApplication.globalTracker.trackEvent(GATracker.Category.GRID, GATracker.Action.VIEW);
                } else {
                    HomeActivity.this.setHeaderAction(HeaderAction.NONE);
                }

                // Tracks navigation with the tab's caption as the label, then reports the new
                // index to the React bridge as a string.
                String tabNameLabel = getTab(position).caption;
                RMApplication.globalTracker.trackEvent(GATracker.Category.NAV, tabNameLabel);

                currentTab = position;
                if (RMApplication.reactBridge != null) {
                    RMApplication.reactBridge.sendActiveScreenChanged(String.valueOf(currentTab));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupTabLayout() {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        tabLayout = findViewById(R.id.tab_layout);
        // setupWithViewPager creates one tab per adapter page. The loop below then swaps in the
        // phone tab layout for each tab.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.createTabView(i));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager, because paging is disabled. It also pops any
                // open menu item fragment.
                viewPager.setCurrentItem(tab.getPosition());
                closeMenuItemFragment();

                // The selected tab takes its colour from getTabColor and loads selected_icon.
                // onTabUnselected restores unselectedTabColor and the plain icon.
                AppSetup.Tab selectedTab = getTabs().get(tabLayout.getSelectedTabPosition());
                TextView titleView = tab.getCustomView().findViewById(R.id.title);
                titleView.setTextColor(getTabColor(selectedTab));

                ImageView iconView = tab.getCustomView().findViewById(R.id.icon);
                Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(selectedTab.selected_icon)).into(iconView);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView titleView = tab.getCustomView().findViewById(R.id.title);
                titleView.setTextColor(unselectedTabColor);

                AppSetup.Tab unselectedTab = tabs.get(tab.getPosition());

                ImageView iconView = tab.getCustomView().findViewById(R.id.icon);
                Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(unselectedTab.icon)).into(iconView);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                closeMenuItemFragment();

                AppSetup.Tab selectedTab = getTabs().get(tabLayout.getSelectedTabPosition());
                TextView titleView = tab.getCustomView().findViewById(R.id.title);
                titleView.setTextColor(getTabColor(selectedTab));

                // Reselecting the Latest tab on a phone closes the recommended video or see-all
                // overlay if one is open. Only when neither was open does it close the detail
                // view.
                if (tab.getPosition() == latestTabIndex) {
                    if (!closeTopOverlay()) {
                        closeLatestDetail();
                    }
                }

                ImageView iconView = tab.getCustomView().findViewById(R.id.icon);
                Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(selectedTab.selected_icon)).into(iconView);
            }
        });

        // The TabLayout's first child is used as the strip holding one view per tab.
        final LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));

        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            // The tag stores each tab's index for the touch listener below.
            tabView.setTag(i);

            tabView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Reports the touched tab to the React bridge on touch-down, ahead of
                    // selection. Returning false lets the TabLayout still handle the touch.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int tabIndex = (int) v.getTag();

                        if (RMApplication.reactBridge != null) {
                            currentTab = tabIndex;
                            RMApplication.reactBridge.sendActiveScreenChanged(String.valueOf(currentTab));
                        }
                    }

                    return false;
                }
            });
        }

        // Selecting tab 0 runs either the selected or the reselected listener. Both apply tab 0's
        // colour and selected icon.
        tabLayout.getTabAt(0).select();
    }

    /**
     * Works on phones only. It tries the recommended video overlay first, then see-all, and stops
     * at the first one that closes; it returns true if either closed.
     */
    private boolean closeTopOverlay() {
        if (!RMApplication.isTablet && !this.isFinishing()) {
            LatestFragment fragment = getLatestFragment();
            if (fragment != null) {
                if (fragment.closeRecommendedVideoFragment()) {
                    return true;
                } else if (fragment.closeSeeAllFragment()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Closes the Latest detail on phones only, and not while the activity is finishing.
     */
    private void closeLatestDetail() {
        if (!RMApplication.isTablet && !this.isFinishing()) {
            LatestFragment fragment = getLatestFragment();
            if (fragment != null) {
                fragment.closeDetailFragment();
            }
        }
    }

    private void setupTabletTabs() {
        tabletTabsLayout = findViewById(R.id.tablet_tabs_layout);
        // The column is cleared and rebuilt with one fixed-height view per tab, in tabs order.
        // This runs on phones too.
        tabletTabsLayout.removeAllViews();

        int height = getResources().getDimensionPixelSize(R.dimen.tablet_tab_text_image_height);

        for (int i = 0; i < tabs.size(); i++) {
            View tabView = getLayoutInflater().inflate(R.layout.view_tab_tablet, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    height);
            lp.gravity = Gravity.CENTER;
            tabView.setLayoutParams(lp);
            bindTabView(tabView, tabs.get(i));
            tabletTabsLayout.addView(tabView);

            final int tabIndex = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateTabletSelection(tabIndex);
                    // Views are added in tabs order, so indexOfChild(tabView) equals tabIndex.
                    viewPager.setCurrentItem(tabletTabsLayout.indexOfChild(tabView));
                    closeMenuItemFragment();

                    if(RMApplication.reactBridge != null) {
                        currentTab = tabIndex;
                        RMApplication.reactBridge.sendActiveScreenChanged(String.valueOf(currentTab));
                    }
                }
            });
        }

        if (tabletTabsLayout.getChildCount() > 0) {
            // Clicking the first view applies its highlight and moves the pager to page 0.
            tabletTabsLayout.getChildAt(0).callOnClick();
        }
    }

    private void updateTabletSelection(int position) {
        // The tab at position gets its getTabColor colour and selected_icon. Every other tab gets
        // unselectedTabColor and its plain icon. Null children are skipped.
        for (int i = 0; i < tabletTabsLayout.getChildCount(); i++) {
            View tabView = tabletTabsLayout.getChildAt(i);
            if (tabView != null) {
                if (i == position) {
                    tabView.setSelected(true);
                    AppSetup.Tab selectedTab = getTabs().get(position);
                    TextView titleView = tabView.findViewById(R.id.title);
                    titleView.setTextColor(getTabColor(selectedTab));
                    Picasso.with(this).load(UrlTools.fixUrl(getTabs().get(position).selected_icon)).into((ImageView) tabletTabsLayout.getChildAt(position).findViewById(R.id.icon));
                } else {
                    tabletTabsLayout.getChildAt(i).setSelected(false);
                    TextView titleView = tabletTabsLayout.getChildAt(i).findViewById(R.id.title);
                    titleView.setTextColor(unselectedTabColor);
                    Picasso.with(this).load(UrlTools.fixUrl(getTabs().get(i).icon)).into((ImageView) tabletTabsLayout.getChildAt(i).findViewById(R.id.icon));
                }
            }
        }
    }

    private void bindTabView(View tabView, AppSetup.Tab tab) {
        TextView title = tabView.findViewById(R.id.title);
        title.setText(tab.caption);
        ImageView icon = tabView.findViewById(R.id.icon);
        Picasso.with(this).load(UrlTools.fixUrl(tab.icon)).into(icon);
    }

    /**
     * Swaps the highlight between the last tab, treated as the menu tab, and the pager's current
     * page. With five tabs and the pager on 1, true gives tab 4 the selected tab's colour and
     * selected icon, gives tab 1 the unselected colour and plain icon, and sets currentTab to 4.
     * false reverses this and sets currentTab to 1.
     */
    private void updateTabColors(boolean menuItem) {

        // The colour comes from the TabLayout's selected position even on tablets, where that
        // layout is hidden but still follows the pager.
        AppSetup.Tab selectedTab = getTabs().get(tabLayout.getSelectedTabPosition());
        int selectedTabColor = getTabColor(selectedTab);
        int oldTabColor = menuItem ? selectedTabColor : unselectedTabColor;
        int newTabColor = menuItem ? unselectedTabColor : selectedTabColor;

        final int menuTabIndex = tabs.size() - 1;
        int oldTabIndex = viewPager.getCurrentItem();

        if (RMApplication.isTablet) {
            TextView titleView = tabletTabsLayout.getChildAt(menuTabIndex).findViewById(R.id.title);
            titleView.setTextColor(oldTabColor);

            titleView = tabletTabsLayout.getChildAt(oldTabIndex).findViewById(R.id.title);
            titleView.setTextColor(newTabColor);


            AppSetup.Tab tabMenu = getTabs().get(menuTabIndex);
            Picasso.with(this).load(UrlTools.fixUrl(menuItem ? tabMenu.selected_icon : tabMenu.icon)).into((ImageView) tabletTabsLayout.getChildAt(menuTabIndex).findViewById(R.id.icon));

            AppSetup.Tab oldTab = getTabs().get(oldTabIndex);
            Picasso.with(this).load(UrlTools.fixUrl(!menuItem ? oldTab.selected_icon : oldTab.icon)).into((ImageView) tabletTabsLayout.getChildAt(oldTabIndex).findViewById(R.id.icon));

        } else {
            TextView titleView = tabLayout.getTabAt(menuTabIndex).getCustomView().findViewById(R.id.title);
            titleView.setTextColor(oldTabColor);

            titleView = tabLayout.getTabAt(oldTabIndex).getCustomView().findViewById(R.id.title);
            titleView.setTextColor(newTabColor);

            AppSetup.Tab tabMenu = getTabs().get(menuTabIndex);
            Picasso.with(this).load(UrlTools.fixUrl(menuItem ? tabMenu.selected_icon : tabMenu.icon)).into((ImageView) tabLayout.getTabAt(menuTabIndex).getCustomView().findViewById(R.id.icon));

            AppSetup.Tab oldTab = getTabs().get(oldTabIndex);
            Picasso.with(this).load(UrlTools.fixUrl(!menuItem ? oldTab.selected_icon : oldTab.icon)).into((ImageView) tabLayout.getTabAt(oldTabIndex).getCustomView().findViewById(R.id.icon));

        }

        currentTab = menuItem ? menuTabIndex : oldTabIndex;
        if(RMApplication.reactBridge != null) {
            RMApplication.reactBridge.sendActiveScreenChanged(String.valueOf(currentTab));
        }
    }

    public void setHeaderAction(final HeaderAction headerAction) {

        // Both buttons are hidden first, so at most one of them is shown. CLOSE and NONE leave
        // both hidden.
        selfieButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);

        if (headerAction == HeaderAction.NONE) {
            return;
        }

        switch (headerAction) {
            case SELFIE:
                selfieButton.setVisibility(View.VISIBLE);
                break;
            case BACK:
                backButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private AppleMusicFragment getMusicFragment() {
        // Relies on createTabFragments having put the music fragment at musicTabIndex.
        if (musicTabIndex != -1) {
            return (AppleMusicFragment) tabFragments.get(musicTabIndex);
        }
        return null;
    }

    private void openLViS() {

        // When offline, no connection is attempted. The retry button calls this method again,
        // which checks connectivity once more.
        if (!NetworkTools.isConnected(this)) {
            showNetworkErrorDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLViS();
                }
            });
            return;
        }

        MLog.d(TAG, "LViS open");
        LViS.getInstance().open(new LViSObserver() {
            @Override
            public void onInit(boolean reinit) {
                MLog.d(TAG, "LViS onInit reinit=" + reinit);

                // Only the first init loads the latest events, subscribes page 0, pushes the
                // newest vote and live events, schedules the deep link and starts the music
                // fragment. A reinit leaves the grid and event lists as they are.
                if (!reinit) {
                    latestEvents = getLatestEvents();
                    subscribeLatestEvents();

                    refreshVoteEvent();
                    refreshLiveEvent();

                    scheduleOpenUri();
                    runOnUiThread(() -> startMusicFragment());
                }

                // The vote fragment hears onInit on the first init and a regained connection on
                // later ones.
                IEvratoVote voteFragment = getEvratoVoteFragment();
                if (voteFragment != null) {
                    if (!reinit) {
                        voteFragment.onInit();
                    } else {
                        voteFragment.onConnectionChanged(true);
                    }
                }

                // On every init, first or not, the reconnection view is hidden and the shop
                // listener hears of the reconnect on the UI thread.
                reconnectionView.close();
                runOnUiThread(() -> notifyNetworkReconnect());
            }

            private void startMusicFragment() {
                AppleMusicFragment musicFragment = getMusicFragment();
                if (musicFragment == null) {
                    return;
                }
                musicFragment.start();
            }

            private void notifyNetworkReconnect() {
                if (shopListener != null) {
                    shopListener.onNetworkReconnect();
                }
            }

            @Override
            public void onScheduleReinit(long backoffMillis) {
                MLog.d(TAG, "LViS onScheduleReinit backoffMillis=" + backoffMillis);
                reconnectionView.show(backoffMillis);

                IEvratoVote voteFragment = getEvratoVoteFragment();
                if (voteFragment != null) {
                    voteFragment.onConnectionChanged(false);
                }
            }

            @Override
            public void onEventPublished(Event event) {
                MLog.d(TAG, "LViS onEventPublished event=" + event.getName());

                // Vote and live events refresh their fragments with the newest event of that kind.
                // Any other published event is appended to latestEvents as the newest one and
                // subscribed as page 0.
                if (LViSBridge.isVoteEvent(event)) {
                    refreshVoteEvent();

                } else if (LViSBridge.isLiveEvent(event)) {
                    refreshLiveEvent();

                } else {
                    latestEvents.add(event);
                    // Appending a newer event moves each older page back by one, so page p becomes
                    // p+1. Incrementing keeps loadMore going from the right place.
                    pageIndex++;
                    subscribe(0);
                }
            }

            @Override
            public void onMessageReceived(Message message) {
            }

            @Override
            public void onSettingsChanged() {
                PrefsTools.writeString("key_need_to_restart", String.valueOf(true));
            }
        });
    }

    public List<Event> getLatestEvents() {
        // Keeps both latest and latest-24-plus events, then sorts them oldest first.
        List<Event> allEvents = LViS.getInstance().getAllEvents();
        List<Event> events = new ArrayList<>();

        for (Event event : allEvents) {
            if (LViSBridge.isLatestEvent(event) || LViSBridge.isLatest24PlusEvent(event)) {
                events.add(event);
            }
        }

        sortEventsByTime(events);
        return events;
    }

    public List<Event> getLatest24PlusEvents() {
        List<Event> allEvents = LViS.getInstance().getAllEvents();
        List<Event> events = new ArrayList<>();

        for (Event event : allEvents) {
            if (LViSBridge.isLatest24PlusEvent(event)) {
                events.add(event);
            }
        }

        sortEventsByTime(events);
        return events;
    }

    /**
     * Sorts ascending on one key per event. Latest-24-plus events use their end time, other events
     * their start time, and an end time of 0 or less counts as now in seconds. For example, a
     * 24-plus event ending at 900 sorts before a latest event starting at 1000. The difference is
     * cast to int.
     */
    private void sortEventsByTime(List<Event> events) {
        Collections.sort(events, new Comparator<Event>() {
            public int compare(Event e1, Event e2) {
                long et1 = e1.getEndAt() > 0 ? e1.getEndAt() : System.currentTimeMillis() / 1000;
                long et2 = e2.getEndAt() > 0 ? e2.getEndAt() : System.currentTimeMillis() / 1000;
                long st1 = LViSBridge.isLatest24PlusEvent(e1) ? et1 : e1.getStartAt();
                long st2 = LViSBridge.isLatest24PlusEvent(e2) ? et2 : e2.getStartAt();
                return (int) (st1 - st2);
            }
        });
    }

    public List<Event> getLiveEvents() {
        List<Event> allEvents = LViS.getInstance().getAllEvents();
        List<Event> events = new ArrayList<>();

        for (Event event : allEvents) {
            if (LViSBridge.isLiveEvent(event)) {
                events.add(event);
            }
        }

        return events;
    }

    public List<Event> getVoteEvents() {
        List<Event> allEvents = LViS.getInstance().getAllEvents();
        List<Event> events = new ArrayList<>();

        for (Event event : allEvents) {
            if (LViSBridge.isVoteEvent(event)) {
                events.add(event);
            }
        }

        return events;
    }

    public String getLiveEventLabel() {

        List<Event> events = getLiveEvents();

        // Returns "open" only when the last live event, in LViS order, is ACTIVE. An empty list
        // gives "closed".
        return events.size() > 0 && events.get(events.size() - 1).getState() == Event.State.ACTIVE ? "open" : "closed";
    }

    public List<GridCell> getGridCells() {
        return gridCells;
    }

    private void subscribeLatestEvents() {
        MLog.d(TAG, "subscribeToLatestEvents latestEvents=" + latestEvents.size());

        // When there is no event to subscribe, it forces a grid refresh so the Latest fragment
        // redraws with no cells.
        if (!subscribe(0)) {
            showNoData();
        }
    }

    private void refreshLiveEvent() {
        LiveFragment f = getLiveFragment();
        if (f != null) {
            List<Event> events = getLiveEvents();
            // Uses the last event in LViS order, or null when there is none, and passes it on to
            // the fragment even when null.
            Event e = events.size() > 0 ? events.get(events.size() - 1) : null;
            f.setEvent(e);
        }
    }

    private void refreshVoteEvent() {
        IEvratoVote f = getEvratoVoteFragment();
        if (f != null) {
            List<Event> events = getVoteEvents();
            Event e = events.size() > 0 ? events.get(events.size() - 1) : null;
            f.setEvent(e);
        }
    }

    public boolean loadMore() {
        MLog.d(TAG, "loadMore");

        // Tries the next older page and undoes the increment when no event is left. For example,
        // with pageIndex 2 and three events, page 3 fails because 3 - 3 is not above 0, so
        // pageIndex goes back to 2 and false is returned.
        pageIndex++;

        if (subscribe(pageIndex)) {
            return true;
        } else {
            pageIndex--;
            return false;
        }
    }

    /**
     * Counts pages back from the newest event. With four events, page 0 is index 3, page 3 is
     * index 0, and page 4 returns false without subscribing.
     */
    public boolean subscribe(int page) {
        List<Event> events = latestEvents;

        if (events.size() - page > 0) {
            subscribePage(page, events.get(events.size() - 1 - page));
            return true;
        }

        MLog.d(TAG, "no more events to subscribe");
        return false;
    }

    private void subscribePage(final int page, final Event event) {
        MLog.d(TAG, "subscribe page=" + page + " event=" + event.getName());

        LViS.getInstance().subscribe(event, new ResultCallback() {
            public void onSuccess(Object object) {
                // Each element is paired with this event if its history holds it. Otherwise it is
                // paired with the first latest-24-plus event whose history holds it, and if none
                // does it is dropped.
                List<Element> elements = getPageElements(page, event);
                List<Event> latest24PlusEvents = getLatest24PlusEvents();
                List<Pair<Event, Element>> history = new ArrayList<>();

                for (Element element : elements) {
                    if (event.getHistory().contains(element)) {
                        history.add(new Pair<>(event, element));

                    } else {
                        for (Event e : latest24PlusEvents) {
                            if (e.getHistory().contains(element)) {
                                history.add(new Pair<>(e, element));
                                break;
                            }
                        }
                    }
                }

                List<GridCell> gridCells = GridHelper.wrapHistoryElements(history);

                // Page 0 holds the newest event, so its cells go in front. Older pages are
                // appended.
                if (page == 0) {
                    HomeActivity.this.gridCells.addAll(0, gridCells);
                } else {
                    HomeActivity.this.gridCells.addAll(gridCells);
                }

                MLog.d(TAG, "subscribed event=" + event.getName() + " history=" + elements.size() + " gridCells=" + HomeActivity.this.gridCells.size());

                // Forces a grid redraw, then registers live callbacks on the subscribed event.
                postGridNotify(true);
                registerEventCallback(event);
            }

            public void onFailed(String error) {
                MLog.d(TAG, "onFailed error=" + error);

                // On failure, a toast shows the error and the grid is redrawn.
                postErrorToast(error);
                showNoData();
            }
        });
    }

    private List<Element> getPageElements(int page, Event event) {
        // An event whose start time is still in the future yields no elements.
        if (event.getStartAt() > System.currentTimeMillis() / 1000) {
            return new ArrayList<>();
        }

        List<Event> events = latestEvents;
        // next is the event one older than this page's event, at index size-2-page; for the oldest
        // event it is the event itself. With three events, page 0 uses index 1's end time and page
        // 2 uses its own end time.
        Event next = events.size() >= page + 2 ? events.get(events.size() - 2 - page) : event;
        long timeFrom = next.getEndAt();
        List<Element> history = event.getHistory();

        if (LViSBridge.isLatest24PlusEvent(event)) {
            // Move all elements to the "pending" collection
            pendingElements.addAll(history);
            history.clear();
        }

        List<Element> toRemove = new ArrayList<>();

        // A latest event takes the pending elements published at or after timeFrom. Elements
        // published earlier wait for an older page.
        if (LViSBridge.isLatestEvent(event)) {
            // Take from the pending collection the elements published since the older event ended
            // and add them to the event history
            for (Element element : pendingElements) {
                if (element.getPublishedAt() >= timeFrom) {
                    toRemove.add(element);
                }
            }
        }

        history.addAll(toRemove);
        pendingElements.removeAll(toRemove);

        // Index 0 is the oldest event, so that page also takes every element still pending.
        boolean lastEvent = events.indexOf(event) == 0;
        if (lastEvent) {
            // Add to the event history all pending elements
            history.addAll(pendingElements);
        }

        // Sorts newest first by publish time, with the difference cast to int.
        Collections.sort(history, new Comparator<Element>() {
            public int compare(Element o1, Element o2) {
                return (int) (o2.getPublishedAt() - o1.getPublishedAt());
            }
        });

        List<Element> elements = new ArrayList<>();

        // Push notification elements stay in the history list but are left out of the returned
        // list.
        for (Element element : history) {
            if (!LViSBridge.isPushNotificationElement(element)) {
                elements.add(element);
            }
        }

        return elements;
    }

    private void registerEventCallback(final Event event) {
        event.registerCallback(new Event.Callback() {
            @Override
            public void onUpdated() {
            }

            @Override
            public void onElementPublished(Element element) {
                MLog.d(TAG, "event=" + event.getName() + " onElementPublished element=" + element.getClass().getSimpleName());

                // Push notification elements never become grid cells.
                if (LViSBridge.isPushNotificationElement(element)) {
                    return;
                }

                final GridCell gridCell = GridHelper.wrapPublishedElement(event, element);

                // Cells equal to an existing cell are not added again. The SSTO promo check below
                // still runs for them.
                if (!gridCells.contains(gridCell)) {
                    gridCells.add(0, gridCell);

                    // An ad scroller element forces a redraw and scrolls the Latest grid to the
                    // top. Other elements get a non-forced redraw.
                    if (LViSBridge.isAdScrollerElement(gridCell.getElement())) {
                        postGridNotify(true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getLatestFragment().scrollToTop();
                            }
                        });
                    } else {
                        postGridNotify(false);
                    }
                }

                if (LViSBridge.isSSTOPromoElement(element)) {
                    showSSTOPromo(element);
                }
            }

            @Override
            public void onElementUpdated(final Element element) {
                // Runs the update on the UI thread, where the Latest fragment refreshes the
                // matching cell.
                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MLog.d(TAG, "event=" + event.getName() + " onElementUpdated element=" + element.getClass().getSimpleName());

                        getLatestFragment().update(event, element);
                    }
                });
            }

            @Override
            public void onElementRevoked(Element element) {
                MLog.d(TAG, "event=" + event.getName() + " onElementRevoked element=" + element.getClass().getSimpleName());

                int prevElementIndex = -1;
                // Removes the first cell whose element id matches and closes any SSTO or GTL
                // overlay for it. The break stops the for-each right after the removal, which a
                // further iteration of the modified list would not allow.
                for (GridCell gridCell : gridCells) {
                    if (gridCell.getElement().getId() == element.getId()) {
                        prevElementIndex = gridCells.indexOf(gridCell);
                        gridCells.remove(gridCell);
                        if (LViSBridge.isSSTOElement(gridCell.getElement())) {
                            removeSSTOOverlay();
                        }

                        if (LViSBridge.isGTLElement(gridCell.getElement())) {
                            removeGTLOverlay();
                        }

                        break;
                    }
                }

                // The grid is redrawn even when no cell matched.
                postGridNotify(true);

                // If the revoked element was the one open in detail, the detail moves on.
                if (getLatestFragment() != null && getLatestFragment().getActiveElementId() == element.getId()) {
                    showNextDetailForTablet(prevElementIndex);
                }
            }

            @Override
            public void onStateChanged(Event.State state) {
            }
        });
    }

    /**
     * Closes the detail on every device. On tablets it then opens the cell before the removed one
     * after 500 ms: index 3 gives 2, while index 0 or -1 (not found) gives 0.
     */
    private void showNextDetailForTablet(final int prevElementIndex) {
        final LatestFragment fragment = getLatestFragment();
        fragment.closeDetailFragment();

        if (RMApplication.isTablet && !isFinishing()) {
            final int scrollToIdx = prevElementIndex > 0 ? prevElementIndex - 1 : 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragment.showNextDetailElementForTablet(scrollToIdx);
                        }
                    }, 500);
                }
            });
        }
    }

    private void showNoData() {
        MLog.d(TAG, "notifyNoData");
        postGridNotify(true);
    }

    private void postGridNotify(final boolean forceNotify) {
        // Runs on the UI thread. When the Latest fragment is not found, nothing happens.
        runOnUiThread(() -> notifyLatestGrid(forceNotify));
    }

    private void notifyLatestGrid(final boolean forceNotify) {
        LatestFragment f = getLatestFragment();
        if (f != null) {
            f.notifyGrid(forceNotify);
        }
    }

    private void postErrorToast(String error) {
        runOnUiThread(() -> showToast(error));
    }

    private void showToast(String error) {
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
    }

    private int scrollOffset = 0;
    private boolean scrollingDown = true;

    /**
     * Tracks scroll direction with a 20-pixel threshold. dy adds up only while it moves in the
     * current direction, and the flip happens on the call after the sum passes 20. Going down with
     * dy 15, 10, 5: the offset reaches 25, then the third call switches to up and resets the
     * offset to 0.
     */
    public void onScrolledVertically(final int dy) {
        if (scrollOffset > 20 && scrollingDown) {
            scrollingDown = false;
            scrollOffset = 0;

        } else if (scrollOffset < -20 && !scrollingDown) {
            scrollingDown = true;
            scrollOffset = 0;
        }

        if ((scrollingDown && dy > 0) || (!scrollingDown && dy < 0)) {
            scrollOffset += dy;
        }
    }

    private boolean handleWebviewBack() {
        // On phones, while the Latest tab is selected, any BaseReactFragment among its child
        // fragments makes back close the Latest detail.
        Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());

        if (!RMApplication.isTablet && currentFragment instanceof LatestFragment) {
            List<Fragment> fragments = currentFragment.getChildFragmentManager().getFragments();

            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment instanceof BaseReactFragment) {
                        LatestFragment latestFragment = (LatestFragment) currentFragment;
                        latestFragment.closeDetailFragment();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean handleDeepLinkBack() {
        // Takes the fragment at the pager's position from the support fragment manager's list.
        // Only an AdvancedWebviewFragment can consume the back press here.
        Fragment fragment = getSupportFragmentManager().getFragments().get(viewPager.getCurrentItem());
        if(fragment instanceof AdvancedWebviewFragment) {
            return ((AdvancedWebviewFragment)fragment).handleBack();
        } else {
            return false;
        }
    }

    /**
     * On phones with the Latest tab selected, an open SSTO fragment makes this true, and
     * onBackPressed then returns without taking any other step.
     */
    private boolean isSSTOOpen() {
        Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());

        if (!RMApplication.isTablet && currentFragment instanceof LatestFragment) {
            if (getLatestFragment() != null) {
                return getLatestFragment().isSSTOFragmentOpen();
            }
        }

        return false;
    }

    private void showSSTOPromo(final Element element) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The promo shows only when the activity is resumed, currentTab is 0, no filter is
                // open and the Latest fragment exists. The detail must also be closed, or be
                // showing a Data element.
                if (isResumed && isLatestTabActive() && !isFilterOverlayOpen() && getLatestFragment() != null && (
                    getLatestFragment().getDetailFragment() == null || (
                        getLatestFragment().getDetailFragment() != null && getLatestFragment().getDetailFragment().getElement() instanceof Data
                    )
                )) {
                    getLatestFragment().showSSTOFragment(element);
                }
            }
        });
    }

    private void removeSSTOOverlay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The overlay is removed only while the TabLayout's selected tab is the Latest
                // fragment.
                Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());
                if (currentFragment instanceof LatestFragment) {
                    if (getLatestFragment() != null) {
                        if (getLatestFragment().isSSTOFragmentOpen()) {
                            getLatestFragment().removeSSTOFragment();
                        }
                    }
                }
            }
        });
    }

    private boolean isGTLBackAvailable() {
        Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());
        if (!RMApplication.isTablet && currentFragment instanceof LatestFragment) {
            if (getLatestFragment() != null) {
                // True only when the GTL fragment is open and can go back. onBackPressed then
                // returns at that step.
                return getLatestFragment().isGTLFragmentOpen() && getLatestFragment().isGTLFragmentCanGoBack();
            }
        }
        return false;
    }

    /**
     * Closes the recommended video overlay on phones while Latest is selected. It returns false
     * when none was open.
     */
    private boolean closeRecommendedOverlay() {
        Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());
        if (!RMApplication.isTablet && currentFragment instanceof LatestFragment) {
            if (getLatestFragment() != null) {
                return getLatestFragment().closeRecommendedVideoFragment();
            }
        }
        return false;
    }

    private boolean closeSeeAllOverlay() {
        Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());
        if (!RMApplication.isTablet && currentFragment instanceof LatestFragment) {
            if (getLatestFragment() != null) {
                return getLatestFragment().closeSeeAllFragment();
            }
        }

        return false;
    }

    private void removeGTLOverlay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());
                if (currentFragment instanceof LatestFragment) {
                    if (getLatestFragment() != null) {
                        if (getLatestFragment().isGTLFragmentOpen()) {
                            getLatestFragment().removeGTLFragment();
                        }
                    }
                }
            }
        });
    }

    private boolean isFilterOverlayOpen() {
        // Checks the filter on the Latest fragment regardless of the selected tab.
        if (getLatestFragment() != null) {
            if (getLatestFragment().isFilterOpen()) {
                return true;
            }
        }
        return false;
    }

    private boolean removeFilterOverlay() {
        // Only removes the filter while Latest is the selected tab, and returns whether the
        // fragment removed one.
        Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());
        if (currentFragment instanceof LatestFragment) {
            if (getLatestFragment() != null) {
                return getLatestFragment().removeFilterFragment();
            }
        }
        return false;
    }

    /*
     * Pops ShopFragment or ShopWebViewFragment back stack, or the native shop's top page
     * Returns true if ShopFragment.handleBack or ShopWebViewFragment.handleBack
     * has returned true, or a native shop page was popped
     */
    private boolean handleShopBack() {
        Fragment currentFragment = tabFragments.get(tabLayout.getSelectedTabPosition());
        if (currentFragment instanceof co.evrato.fancompanion.ui.navigation.shop.fragments.ShopFragment
                && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        // The web shop first offers the back press to ShopFragment instances, then to visible shop
        // web views.
        if (currentFragment instanceof co.evrato.showstores.ui.shop.ShopFragment) {
            if (handleShopFragmentBack()) {
                return true;
            } else {
                if (handleShopWebViewBack()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean handleShopFragmentBack() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // Stops at the first ShopFragment that consumes the back press.
        for (Fragment fragment : fragments) {
            if (fragment instanceof ShopFragment) {
                ShopFragment shopFragment = (ShopFragment) fragment;
                if (shopFragment.handleBack()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean handleShopWebViewBack() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (Fragment fragment : fragments) {
            // Only visible shop web views are asked, so hidden tabs keep their page history.
            if (fragment instanceof BaseShopWebViewFragment && fragment.isVisible()) {
                BaseShopWebViewFragment webViewFragment = (BaseShopWebViewFragment) fragment;
                if (webViewFragment.handleBack()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean popMusicBackStack() {
        AppleMusicFragment fragment = getMusicFragment();
        // Pops one entry from the music fragment's own child back stack.
        if(fragment != null && fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            fragment.getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
    private boolean isThanksPageShown() {
        // While the thanks page is in the fragment manager, back presses are absorbed.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ShopThanksPageFragment.class.getSimpleName());
        if (fragment != null) {
            return true;
        }
        return false;
    }

    private boolean navigationDisabled = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While navigation is disabled, every touch is dropped before any view sees it.
        if (navigationDisabled) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setNavigationEnabled(boolean enabled) {
        navigationDisabled = !enabled;
    }

    @Override
    public void onBackPressed() {
        try {
            // Handlers run in this order and the first that consumes the press stops the chain.
            // closeMenuItemChildFragment always returns false, so it only refreshes the header
            // buttons. When nothing consumes the press the task goes to the background, and any
            // exception finishes the activity instead.
            if (handleDeepLinkBack()) {
                return;
            } else if (closeMenuItemChildFragment()) {
                return;
            } else if (closeMenuItemFragment()) {
                // After a menu item closes, the highlight moves from the last tab back to the
                // current page.
                updateTabColors(false);
                return;
            } else if (closeRecommendedOverlay()) {
                return;
            } else if (isGTLBackAvailable()) {
                return;
            } else if (isSSTOOpen()) {
                return;
            } else if (removeFilterOverlay()) {
                return;
            } else if (handleWebviewBack()) {
                return;
            } else if (closeSeeAllOverlay()) {
                return;
            } else if (isThanksPageShown()) {
                return;
            } else if(popMusicBackStack()) {
                return;
            } else if (handleShopBack()) {
                return;
            }
            moveTaskToBack(true);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    public void onSponsorLogoClick(View v) {
        String url = AppSetup.getString("app_header_click");
        String target = AppSetup.getString("app_header_target");

        // Only the target "internal" opens the link inside the app. Any other or missing target
        // opens it externally.
        if ("internal".equals(target)) {
            UrlTools.openUrlInternally(this, url, R.color.colorPrimary);
        } else {
            UrlTools.openUrlExternally(this, url);
        }

        RMApplication.globalTracker.trackEvent(GATracker.Category.HEADER_AD, GATracker.Action.CLICK);
    }

    public void onEvratoLogoClick(View v) {
        UrlTools.openUrlExternally(this, "http://vendor.example");
    }

    public void onOpenFilter(View v) {
        // Both filter handlers go straight to the Latest fragment.
        getLatestFragment().showFilterFragment();
    }

    public void onCloseFilter(View v) {
        getLatestFragment().removeFilterFragment();
    }

    /**
     * Uses the same dialog slot as the notification dialog. It is not cancelable, and retry
     * dismisses the dialog before running the retry action.
     */
    private void showNetworkErrorDialog(final View.OnClickListener retryListener) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (dialog != null) {
                    dialog.dismiss();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                LayoutInflater inflater = getLayoutInflater();

                builder.setCancelable(false);

                View view = inflater.inflate(R.layout.dialog_error, null);

                final TextView title = view.findViewById(R.id.title);
                final TextView text = view.findViewById(R.id.text);
                Button button = view.findViewById(R.id.button);

                title.setText(R.string.network_error);
                text.setText(R.string.error_no_internet_connection);
                button.setText(R.string.retry);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        retryListener.onClick(v);
                    }
                });

                builder.setView(view);

                dialog = builder.create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                dialog.show();
                GlobalHelper.fixDialogWidth(HomeActivity.this, dialog);
            }
        });
    }

    /**
     * Runs openAnyURI on the main thread, 2 s after the first LViS init, waiting on a fresh
     * single-thread executor. handleDeepLink acts only once LViS has events, so a link that arrived
     * before init is opened here.
     */
    private void scheduleOpenUri() {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor
            .schedule(
                new Runnable() {
                    @Override
                    public void run() {
                        // deepLink is read when the task fires, not when it is scheduled. A null
                        // link makes openAnyURI return at once.
                        runOnUiThread(() -> openAnyURI(deepLink));
                    }
                },
                2,
                TimeUnit.SECONDS
            );
        // The scheduled run still goes ahead; the executor's thread ends after it.
        executor.shutdown();
    }

    private void handleDeepLink() {
        // Does nothing unless the activity is resumed. The UI-thread task checks the state again,
        // because it can run later.
        if (isResumed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (isResumed && !isFinishing() && getLatestFragment() != null) {
                        // The home tab layout switches to Latest on every call, even without a
                        // link to open.
                        getLatestFragment().switchHomeTabLayoutToLatest();
                    }

                    // Acts only when a link is held and LViS already has events. Otherwise the
                    // link stays in deepLink.
                    if ((!TextUtils.isEmpty(deepLink)) && (LViS.getInstance().getAllEvents().size() > 0)) {
                        MLog.d(TAG, "handleDeepLink mDeepLink=" + deepLink);
                        // The link is decoded in place, so deepLink afterwards holds the decoded
                        // form.
                        deepLink = Uri.decode(deepLink);

                        String appUri = DeepLinksHelper.getAppUri(deepLink);
                        String eventId = DeepLinksHelper.getUrlParameter(deepLink, "eventId");
                        final String elementId = DeepLinksHelper.getUrlParameter(deepLink, "elementId");

                        Log.d(TAG, "handleDeepLink appUri: " + appUri);
                        int tabIndex = -1;
                        // Every tab whose uri equals the app URI is opened. Each call posts a page
                        // change, so the last matching tab ends up shown.
                        for (int i = 0; i < tabs.size(); i++) {
                            if (appUri.equals(tabs.get(i).uri)) {
                                tabIndex = i;
                                openTab(tabIndex);
                            }
                        }

                        Log.d(TAG, "handleDeepLink elementId=" + elementId);
                        Log.d(TAG, "handleDeepLink eventId=" + eventId);


                        List<Event> events = LViS.getInstance().getAllEvents();

                        // An element opens only when both eventId and elementId are present. A
                        // live event stops here after its tab has opened.
                        if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(elementId)) {
                            for (final Event event : events) {
                                if (event.getId().equals(eventId)) {
                                    Log.d(TAG, "handleDeepLink event found");
                                    if (LViSBridge.isLiveEvent(event)) {
                                        Log.d(TAG, "event mode: live");
                                        return;
                                    }
                                    Log.d(TAG, "handleDeepLink subscribe event = " + event.getId());
                                    LViS.getInstance().subscribe(event, new ResultCallback() {
                                        @Override
                                        public void onSuccess(Object arg) {
                                            Log.d(TAG, "handleDeepLink subscribe onSuccess");
                                            List<Element> history = event.getHistory();
                                            for (Element element : history) {
                                                // elementId must parse as a long to be compared with
                                                // element ids.
                                                if (element.getId() == Long.valueOf(elementId)) {
                                                    Log.d(TAG, "handleDeepLink element found");
                                                    // The element is shown as a square cell only if the
                                                    // activity is still resumed, not finishing, and the
                                                    // Latest fragment is added.
                                                    if (isResumed && !isFinishing() && getLatestFragment().isAdded()) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Log.d(TAG, "handleDeepLink showElement element=" + element.getId());
                                                                GridCell gridCell = new GridCell(GridCell.Type.Square, event, element);
                                                                gridCell.view();
                                                                getLatestFragment().showElement(gridCell);
                                                            }
                                                        });
                                                    }
                                                    return;
                                                }
                                            }
                                            return;
                                        }

                                        @Override
                                        public void onFailed(String error) {
                                            Log.d(TAG, "handleDeepLink onFailed error=" + error);
                                        }
                                    });
                                    // Only the first event with a matching id is subscribed.
                                    return;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public void openTab(final int tabIndex) {

        // Pops any menu item fragment first. The page change is posted to the pager's queue, while
        // the tablet highlight is updated at once; on phones the TabLayout follows the pager.
        closeMenuItemFragment();

        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(tabIndex);
            }
        });

        if (RMApplication.isTablet) {
            updateTabletSelection(tabIndex);
        }
    }

    public void openTab(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }

        // Opens every tab whose uri matches; an empty uri does nothing.
        for (int i = 0; i < tabs.size(); i++) {
            if (uri.equals(tabs.get(i).uri)) {
                openTab(i);
            }
        }
    }

    public void openUriWithDeepLink(String uri) {
        deepLink = uri;
        handleDeepLink();
    }

    public boolean closeMenuItemChildFragment() {
        return closeMenuItemChildFragment(false);
    }

    /*
     * Updates the header action for the selected tab; always returns false
     */
    public boolean closeMenuItemChildFragment(boolean skipShopBackStack) {
        // On phones, a menu item in the container clears the header first. Then the selected tab
        // decides: Latest shows the selfie button, and the native shop shows back only with more
        // than one back stack entry when the shop stack is not skipped.
        Fragment containerFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (!RMApplication.isTablet && containerFragment instanceof MenuItemFragment) {
            setHeaderAction(HeaderAction.NONE);
        }

        Fragment tabFragment = tabFragments.get(tabLayout.getSelectedTabPosition());
        if (tabFragment instanceof LatestFragment) {
            setHeaderAction(HeaderAction.SELFIE);

        } else if (tabFragment instanceof co.evrato.fancompanion.ui.navigation.shop.fragments.ShopFragment) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1 && !skipShopBackStack) {
                setHeaderAction(HeaderAction.BACK);
            } else {
                setHeaderAction(HeaderAction.NONE);
            }
        }

        return false;
    }

    public boolean isMenuItemFragmentOpen(AppSetup.MenuItem item) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Two menu items count as the same when their captions are equal.
        return fragment instanceof MenuItemFragment && ((MenuItemFragment) fragment).getItem().caption.equals(item.caption);
    }

    /**
     * Pops the top back stack entry only when the container holds a MenuItemFragment. An exception
     * from the pop is logged and the method returns false.
     */
    public boolean closeMenuItemFragment() {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof MenuItemFragment) {
                getSupportFragmentManager().popBackStack();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void openAnyURI(String uri) {
        MLog.d(TAG, "openAnyURI: " + uri);

        if (uri == null) {
            return;
        }
        // Any uri starting with "/profile" opens the profile. "/voting_help" and "/about" do
        // nothing.
        if (uri.startsWith("/profile")) {
            openProfile(null);

        } else if ("/selfie".equals(uri)) {
            openSelfie(null);

        } else if ("/voting-history".equals(uri)) {
            AppSetup.MenuItem votingItem = new AppSetup.MenuItem();
            votingItem.type = "voting-history";
            votingItem.caption = votingItem.type;
            openMenuItem(votingItem);

        } else if ("/voting_help".equals(uri) || "/about".equals(uri)) {
            // ignored

        } else if (uri.startsWith("/music") && uri.length() > 6 && uri.charAt(6) != '?') {
            AppleMusicFragment fragment = getMusicFragment();
            if(fragment != null) {
                fragment.openChildFragment(uri);
            }

        } else {
            openUriWithDeepLink(uri);
        }
    }

    public void openMenuItem(AppSetup.MenuItem menuItem) {
        // A menu item whose caption is already open is not opened twice.
        if (isMenuItemFragmentOpen(menuItem)) {
            return;
        }

        if ("external".equals(menuItem.target)) {
            // External items open in a browser, using webviewUrl when it is set and uri otherwise.
            UrlTools.openUrlExternally(this, menuItem.webviewUrl != null ? menuItem.webviewUrl : menuItem.uri);
            return;
        }

        // Any open menu item is popped before the new one is added with a slide animation and its
        // own back stack entry, so back closes it.
        closeMenuItemFragment();
        MenuItemFragment menuItemFragment = new MenuItemFragment();
        menuItemFragment.setItem(menuItem);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.add(R.id.fragment_container, menuItemFragment, MenuItemFragment.class.getSimpleName());
        transaction.addToBackStack(null);
        transaction.commit();

        menuItemFragment.setOnItemClickListener(new MenuItemFragment.OnItemClickListener() {
            @Override
            public void onClick(AppSetup.MenuItem item) {
                // The tectonic item launches the settings app with request code 33, which
                // onActivityResult handles.
                if ("tectonic".equals(item.type)) {
                    TectonicSettingsManager.openTectonicSettingsApp(HomeActivity.this, 33);
                }
            }
        });
    }

    public void openTectonicSettingsApp() {
        TectonicSettingsManager.openTectonicSettingsApp(this, 33);
    }

    public void openProfile(View view) {
        AppSetup.MenuItem item = new AppSetup.MenuItem();
        item.type = "profile";
        item.caption = item.type;
        openMenuItem(item);

        // Highlights the last tab as selected even when openMenuItem returned early because the
        // profile was already open.
        updateTabColors(true);
    }

    public void openSelfie(View view) {
        RMApplication.globalTracker.trackEvent(GATracker.Category.SELFIE_FILTERS, GATracker.Action.CLICK);
        String selfieDataOfFilters = AppSetup.getSelfieFiltersData();

        Intent intent = new Intent(this, SelfieActivity.class);

        // Filter data is passed only when configured. The text extras are always set and may be
        // empty.
        if (!TextUtils.isEmpty(selfieDataOfFilters)) {
            intent.putExtra("SELFIE_URLS", selfieDataOfFilters);
        }
        intent.putExtra("SELFIE_SHARE_TEXT", AppSetup.getString("selfie_filters_share_text"));
        intent.putExtra("SWIPE_HINT_TEXT", AppSetup.getString("selfie_filters_hint_text"));
        intent.putExtra("SAVE_LABEL_TEXT", AppSetup.getString("selfie_filters_save_label_text"));
        intent.putExtra("SHARE_LABEL_TEXT", AppSetup.getString("selfie_filters_share_label_text"));
        startActivity(intent);
    }

    /**
     * Searches the fragment manager, so this returns null until LatestFragment has been added.
     * getEvratoVoteFragment searches tabFragments instead.
     */
    public LatestFragment getLatestFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (Fragment fragment : fragments) {
            if (fragment instanceof LatestFragment) {
                return (LatestFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Searches the fragment manager the same way getLatestFragment does.
     */
    public LiveFragment getLiveFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (Fragment fragment : fragments) {
            if (fragment instanceof LiveFragment) {
                return (LiveFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Returns the first match in tab order. A TectonicPollFragment yields its vote flow, which may
     * be null.
     */
    public IEvratoVote getEvratoVoteFragment() {
        for (Fragment fragment : tabFragments) {
            if (fragment instanceof IEvratoVote) {
                return (IEvratoVote) fragment;
            }
            if (fragment instanceof TectonicPollFragment) {
                return ((TectonicPollFragment) fragment).getVoteFlow();
            }
        }

        return null;
    }

    public List<AppSetup.Tab> getTabs() {
        return tabs;
    }

    public List<Fragment> getTabFragments() {
        return tabFragments;
    }

    public void startOpenVoteTimer() {
        // Clears anything pending on the handler, then starts the blink at once.
        stopOpenVoteTimer();
        handler.post(voteBlinkRunnable);
    }

    public void stopOpenVoteTimer() {
        // Removes every callback on the handler, not only the blink, and restores the caption when
        // a vote tab exists.
        handler.removeCallbacksAndMessages(null);
        if (voteTabIndex != -1) {
            voteTitle.setText(voteDefaultCaption);
        }
    }

    /**
     * Flips the vote tab title between voteOpenText and the default caption every 1000 ms. Without
     * a vote tab it does nothing and is not reposted.
     */
    private Runnable voteBlinkRunnable = new Runnable() {
        @Override
        public void run() {

            if (voteTabIndex != -1) {
                voteOpenBlinking = !voteOpenBlinking;
                voteTitle.setText(voteOpenBlinking ? voteOpenText : voteDefaultCaption);
                handler.postDelayed(voteBlinkRunnable, 1000);
            }
        }
    };

    /**
     * Serves the fragments built in createTabFragments by position; the page count comes from
     * tabs.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getTabFragments().get(position);
        }

        @Override
        public int getCount() {
            return getTabs().size();
        }

        View createTabView(int tabIndex) {
            // Builds the phone tab view with the tab's caption and plain icon. The selection
            // listeners later change its colour and icon.
            FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(HomeActivity.this).inflate(R.layout.view_tab_phone, null);
            ((TextView) frameLayout.findViewById(R.id.title)).setText(getTabs().get(tabIndex).caption);
            ImageView imageView = frameLayout.findViewById(R.id.icon);
            Picasso.with(HomeActivity.this).load(UrlTools.fixUrl(getTabs().get(tabIndex).icon)).into(imageView);
            return frameLayout;
        }
    }

    /**
     * Index 0 counts as Latest and index 1 as Live, whatever the tab types are.
     */
    public boolean isLatestTabActive() {
        return currentTab == 0;
    }

    public boolean isLiveTabActive() {
        return currentTab == 1;
    }

    public String getCurrentScreen() {
        return String.valueOf(currentTab);
    }

    public void changeLiveTabIndicatorVisibility(final boolean show) {

        // Does nothing when there is no live tab or no indicator. The visibility change runs on
        // the UI thread.
        if (liveTabIndex != -1 && liveTabIndicator != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    liveTabIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    public void setTag(String tag) {
        // Applies the tag to the Latest grid and closes the filter overlay when Latest is
        // selected.
        getLatestFragment().setTag(tag);
        removeFilterOverlay();
    }

    public boolean isPrimaryConfig() {
        return primaryConfig;
    }

    public JsonObject getAppSpecificOptions() {
        JsonObject appSpecificOptions = new JsonObject();

        appSpecificOptions.addProperty("is_tablet", RMApplication.isTablet);
        appSpecificOptions.addProperty("is_gp", primaryConfig);
        appSpecificOptions.addProperty("project_id", LViS.getInstance().getProjectUuid());
        // is_secret is true only when the stored preference is exactly "true".
        appSpecificOptions.addProperty("is_secret", "true".equals(PrefsTools.readString("key_menu_show_hidden_elements")));

        return appSpecificOptions;
    }

    /**
     * setHeaderAction shows the selfie button for SELFIE and the back button for BACK. CLOSE and
     * NONE show neither.
     */
    public enum HeaderAction {
        BACK,
        CLOSE,
        SELFIE,
        NONE
    }

}
