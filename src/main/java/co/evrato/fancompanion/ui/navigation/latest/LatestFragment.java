/*
 * Shows the home screen's content grid as a single-column RecyclerView fed from the hosting
 * HomeActivity's cell list, optionally narrowed to one contestant tag and headed by a promo cell.
 * New data comes in through notifyGrid, which replaces the list, splices it in while holding the
 * scroll position, or announces it with a slide-down popup that loads it when tapped. Tapping a
 * cell goes through showElement to an external audio or video player, a web view, or a detail
 * fragment that is added over the grid on phones and placed in a right-hand pane on tablets.
 * Overlays are child fragments kept in fields, and setActivityHeader reads those fields to pick
 * the header action. Grid video playback follows scrolling, layout, focus, lifecycle and the
 * activity back stack, and the emoji reaction bar slides with scroll direction.
 */
package co.evrato.fancompanion.ui.navigation.latest;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.model.Promo;
import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.react.ui.elements.ArticleFragment;
import co.evrato.fancompanion.react.ui.elements.AuditionGameFragment;
import co.evrato.fancompanion.react.ui.elements.GalleryFragment;
import co.evrato.fancompanion.react.ui.elements.LiveGameFragment;
import co.evrato.fancompanion.react.ui.elements.LiveGameResultsFragment;
import co.evrato.fancompanion.react.ui.elements.MultiQuizFragment;
import co.evrato.fancompanion.react.ui.elements.PersonalityQuizFragment;
import co.evrato.fancompanion.react.ui.elements.PollFragment;
import co.evrato.fancompanion.react.ui.elements.PredictionFragment;
import co.evrato.fancompanion.react.ui.elements.QuizFragment;
import co.evrato.fancompanion.react.ui.elements.RankingPollFragment;
import co.evrato.fancompanion.react.ui.elements.Rater2Fragment;
import co.evrato.fancompanion.react.ui.elements.RaterFragment;
import co.evrato.fancompanion.react.ui.elements.SwingometerFragment;
import co.evrato.fancompanion.react.ui.elements.SwiperFragment;
import co.evrato.fancompanion.services.ga.GATracker;
import co.evrato.fancompanion.services.lvis.ContentTracker;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.RecommendedVideosFragment;
import co.evrato.fancompanion.ui.navigation.discover.DiscoverFragment;
import co.evrato.fancompanion.ui.navigation.discover.seeall.DiscoverSeeAllFragment;
import co.evrato.fancompanion.ui.navigation.latest.grid.GridAdapter;
import co.evrato.fancompanion.ui.navigation.menu.ExploreFragment;
import co.evrato.fancompanion.ui.views.AdvancedWebviewFragment;
import co.evrato.fancompanion.ui.views.FilterFragment;
import co.evrato.fancompanion.ui.views.GridWebviewFragment;
import co.evrato.fancompanion.util.GlobalHelper;
import co.evrato.fancompanion.util.MusicHelper;
import co.evrato.fancompanion.util.PointsHelper;
import co.evrato.fancompanion.util.ReactionsHelper;
import co.evrato.fancompanion.util.VideoHelper;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.AnimationTools;
import co.evrato.mercury.tools.BitmapTools;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * Must be hosted by HomeActivity: getHomeActivity casts getActivity, and several paths, such as
 * the scroll listener and loadMoreCells, call it without a null check.
 */
public class LatestFragment extends Fragment {


    private static final String logTag = LatestFragment.class.getSimpleName();
    /**
     * View ids handed to the grid video player with every maybePlayVideo call made from the
     * scroll, layout and idle listeners.
     */
    private static final int[] videoPlayerViewIds = {
            R.id.player_view,
            R.id.tweet_player_view,
            R.id.instagram_player_view
    };
    /**
     * Created in a field initializer, so it posts to the looper of the thread that built the
     * fragment; loadMoreCells and scheduleNewItemsCheck use it to defer adapter work until after
     * the callback that asked for it.
     */
    private Handler handler = new Handler();
    private RecyclerView grid;

    private GridAdapter gridAdapter;
    /** Lives on the activity's fragment manager, so it is removed with this fragment's view. */
    private FragmentManager.OnBackStackChangedListener backStackListener;
    private GridLayoutManager gridLayoutManager;
    private TextView emptyText;
    private ProgressBar progressBar;

    private TextView newItemsPopup;
    /**
     * The popup is never hidden by visibility; it is parked 55dp above its place by translation
     * and slid back to 0 to show it.
     */
    private static final float popupHiddenOffset = DeviceTools.dpToPx(-55);
    private RecommendedVideosFragment recommendedVideosFragment;
    private DiscoverSeeAllFragment seeAllFragment;
    private AdvancedWebviewFragment gtlFragment;
    private TabLayout discoverTabs;
    private DiscoverFragment discoverFragment;
    private ExploreFragment exploreFragment;
    private FilterFragment filterFragment;
    private LinearLayout emojisLayout;
    private View contestantsScroll;
    private LinearLayout contestantFilterContainer;
    private TextView contestantFilterName;
    private ImageView contestantFilterIcon;
    private ImageView filterButton;
    /**
     * Current detail screen, or null; set by showElement, cleared by closeDetailFragment, and read
     * by setActivityHeader and updateDetailFragment.
     */
    private BaseReactFragment detailFragment;
    /**
     * The last cell passed to showElement; it stays set after its detail closes, so
     * showRecommendedVideoFragment and getActiveElementId still see it.
     */
    private GridCell activeGridCell;
    private ImageView noDataBackground;
    private View gridContainer;
    /**
     * True between the start and end callbacks of a filter panel resize animation;
     * toggleContestantFilter ignores taps while it is set.
     */
    private boolean animating = false;
    private String contestantTag;
    /**
     * A tenth of the screen height in pixels, set in onViewCreated; for a 1920-pixel-tall screen
     * it is 192.
     */
    private int scrollThreshold;
    /**
     * Pixels scrolled in the current direction since the last video check; reset when the
     * direction flips or the threshold is passed.
     */
    private int accumulatedScroll;
    /**
     * Distance moved toward flipping the emoji bar; truncated to int because onScrolledVertically
     * adds a double to it with a compound assignment.
     */
    private int scrollDelta = 0;
    private boolean headerShown = true;
    /**
     * Last absolute y passed to onScrolledVertically, used to turn positions into per-call deltas.
     */
    private double lastScrollY = 0;
    private AdvancedWebviewFragment sstoFragment;
    /**
     * Highest last-visible position seen so far; never reset, so each depth is reported at most
     * once per fragment instance.
     */
    int maxScrolledPosition = 0;

    /**
     * Sets or clears the contestant filter, updates the header label, and always rebuilds the
     * whole grid through notifyGrid(true). A tag that matches no configured contestant leaves the
     * label as it was.
     */
    public void setTag(String tag) {
        contestantTag = tag;

        if (tag != null) {
            AppSetup.Contestant contestant = AppSetup.getContestantByTag(tag);

            if (contestant != null) {
                contestantFilterName.setText(contestant.name);
            }
        } else {
            // Only the null branch guards the label view; it is assigned in onViewCreated.
            if (contestantFilterName != null) {
                contestantFilterName.setText(AppSetup.getString("default_contestant_grid_label"));
            }
        }

        // Passing true makes notifyGrid replace the adapter list outright, because a filter change
        // can drop or reorder any cell.
        notifyGrid(true);
    }

    /**
     * Builds the list the grid should show: the activity's cells, narrowed to the contestant tag
     * when one is set, with a promo cell placed first when the config has one. Returns an empty
     * list when there is no host activity. A new list is built on each call, so callers that call
     * it several times do the filtering work each time.
     */
    private List<GridCell> getFilteredCells() {
        if (getHomeActivity() == null) {
            return new ArrayList<>();
        }

        // Copies the activity's list, so filtering and inserting the promo never change the list
        // the activity owns; the cell objects themselves are shared.
        List<GridCell> gridCells = new ArrayList<>(getHomeActivity().getGridCells());

        if (contestantTag != null) {
            List<GridCell> filteredGridCells = new ArrayList<>();

            for (GridCell gridCell : gridCells) {
                // A cell is kept when any of its element's tags equals the contestant tag ignoring
                // case; the inner break stops at the first match so a cell is added once.
                List<String> tags = AppSetup.getElementTags(gridCell.getElement());

                for (String tag : tags) {
                    if (contestantTag.equalsIgnoreCase(tag)) {
                        filteredGridCells.add(gridCell);
                        break;
                    }
                }
            }

            // When no loaded cell matches, the unfiltered list is shown and the activity is asked
            // for more, so a filter never leaves the grid empty just because matching cells are
            // not loaded yet.
            if (filteredGridCells.size() > 0) {
                gridCells = filteredGridCells;
            } else {
                if (getHomeActivity() != null) {
                    getHomeActivity().loadMore();
                }
            }
        }

        // The promo cell is a new GridCell on every call, so it never matches an earlier list by
        // reference; verifyNewItems skips it for that reason.
        AppSetup.Promo promoConfig = AppSetup.getPromo();

        if (promoConfig != null) {
            Promo promo = new Promo(promoConfig);
            // Index 0 puts the promo above all content; it is a Hero cell when the config says
            // hero and a Rectangle otherwise, with no event attached.
            gridCells.add(0,
                    new GridCell(promoConfig.hero
                            ? GridCell.Type.Hero
                            : GridCell.Type.Rectangle,
                            null,
                            promo
                    ));
        }

        return gridCells;
    }

    /**
     * Returns the adapter's current list, which can lag behind getFilteredCells while new items
     * wait behind the popup.
     */
    public List<GridCell> getAdapterCells() {
        return gridAdapter.getGridCells();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        MLog.d(logTag, "onCreateView");
        return inflater.inflate(R.layout.fragment_latest, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View gridRoot = view.findViewById(R.id.grid_root_layout);
        // The background loads only when the config gives a non-empty URL after fixUrl.
        final String backgroundUrl = UrlTools.fixUrl(AppSetup.getString("grid_background_image"));

        if (!TextUtils.isEmpty(backgroundUrl)) {
            BackgroundTarget gridBackgroundTarget = new BackgroundTarget(gridRoot);
            // Picasso holds a Target only weakly, so storing the target as the view's tag keeps it
            // reachable until the bitmap arrives.
            gridRoot.setTag(gridBackgroundTarget);
            Picasso.with(getActivity())
                    .load(backgroundUrl)
                    .into(gridBackgroundTarget);
        }

        gridContainer = view.findViewById(R.id.grid_container);
        noDataBackground = view.findViewById(R.id.no_data_background);
        DisplayMetrics displayMetrics = DeviceTools.getDeviceMetrics(getContext());
        // Used by the scroll listener to throttle video checks to about every tenth of a screen
        // scrolled.
        scrollThreshold = displayMetrics.heightPixels / 10;


        // On tablets the grid is narrowed to the left panel width and the right-hand detail
        // container is shown; the no-data image gets a left margin equal to the cell margin so it
        // lines up with the cells.
        if (RMApplication.isTablet) {
            view.findViewById(R.id.grid_layout).setLayoutParams(
                    new LinearLayout.LayoutParams(
                            GlobalHelper.getTabletLeftPanelWidth(getActivity()),
                            LinearLayout.LayoutParams.MATCH_PARENT));

            view.findViewById(R.id.detail_container).setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams noDataParams = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            noDataParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.grid_cell_margin), 0, 0, 0);
            noDataBackground.setLayoutParams(noDataParams);
        }

        newItemsPopup = view.findViewById(R.id.popup_new_items);
        filterButton = view.findViewById(R.id.filter_button);

        // Phone and tablet layouts each hold their own emoji bar; the one for this device is
        // picked once here and used everywhere after.
        emojisLayout = view.findViewById(
                RMApplication.isTablet ? R.id.view_emojis_tablet : R.id.view_emojis_phone
        );

        if (RMApplication.isTablet) {
            // On tablets the emoji bar is 75dp tall, pinned to the bottom, and its inner row is as
            // wide as the left panel, matching the grid above it.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DeviceTools.dpToPx(75)
            );
            layoutParams.gravity = Gravity.BOTTOM;
            emojisLayout.setLayoutParams(layoutParams);
            LinearLayout emojisInnerLayout = view.findViewById(R.id.emojies_inner_layout);
            emojisInnerLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            GlobalHelper.getTabletLeftPanelWidth(getActivity()),
                            LinearLayout.LayoutParams.MATCH_PARENT));
        }

        // Contestant Filter
        contestantsScroll = view.findViewById(R.id.contestants_scroll);
        contestantFilterContainer = view.findViewById(R.id.contestant_filter_container);
        contestantFilterName = view.findViewById(R.id.contestant_filter_name);
        // Starts with the default label; setTag replaces it when a contestant is picked.
        contestantFilterName.setText(AppSetup.getString("default_contestant_grid_label"));
        contestantFilterIcon = view.findViewById(R.id.contestant_filter_icon);
        view.findViewById(R.id.contestant_filter_name_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleContestantFilter();
                    }
                }
        );
        // The filter header is shown only when the config enables it; the filter views are still
        // wired up either way.
        view.findViewById(R.id.contestant_filter_header_layout).setVisibility(
                AppSetup.getBoolean("contestant_filter_shown") ? View.VISIBLE : View.GONE
        );

        grid = view.findViewById(R.id.grid);
        emptyText = view.findViewById(R.id.text);
        progressBar = view.findViewById(R.id.progress);

        // Every position spans both columns, so with a span count of 2 each cell fills a full row
        // and the grid works as a single column.
        final int SPAN_COUNT = 2;
        gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return SPAN_COUNT;
            }
        });

        grid.setLayoutManager(gridLayoutManager);
        grid.setHasFixedSize(true);

        // The adapter calls back here to load more cells at the end of the list, to check for
        // waiting new items, and to open a tapped cell.
        gridAdapter = new GridAdapter(
                getActivity(),
                grid,
                this::loadMoreCells,
                this::scheduleNewItemsCheck,
                this::showElement
        );
        // Adds 10dp of vertical space between cells.
        int spaceInPixels = DeviceTools.dpToPx(10);
        VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(spaceInPixels);
        grid.addItemDecoration(itemDecoration);

        grid.setAdapter(gridAdapter);

        grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Forwards every vertical step to the activity before the local video throttling
                // below.
                getHomeActivity().onScrolledVertically(dy);
                // A product below zero means dy points the other way from what has built up, so
                // the count starts over. For example, +150 built up and then dy of -20 resets to 0
                // before adding, leaving -20.
                if (accumulatedScroll * dy < 0) {
                    accumulatedScroll = 0;
                }
                accumulatedScroll += dy;
                // With a threshold of 192, two steps of 100 reach 200 and trigger one video check,
                // then the count resets; small scrolls never check until they add up.
                if (Math.abs(accumulatedScroll) > scrollThreshold) {
                    VideoHelper.getGridVideoPlayer().maybePlayVideo(
                            getContext(),
                            gridLayoutManager,
                            videoPlayerViewIds);
                    accumulatedScroll = 0;
                }

                // Reports scroll depth on every step; trackScrollDepth only sends when a new
                // maximum is reached.
                trackScrollDepth(gridLayoutManager.findLastVisibleItemPosition());
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A check on idle catches the final resting position, which a scroll that ended
                // below the threshold would otherwise miss.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    VideoHelper.getGridVideoPlayer().maybePlayVideo(
                            getContext(),
                            gridLayoutManager,
                            videoPlayerViewIds);
                }
            }
        });
        // A layout change, such as new cells arriving, moves cells without any scrolling, so the
        // video choice is checked again here.
        grid.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                VideoHelper.getGridVideoPlayer().maybePlayVideo(
                        getContext(),
                        gridLayoutManager,
                        videoPlayerViewIds);
            }
        });


        grid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus resumes the grid video and losing it pauses it.
                if (hasFocus) {
                    VideoHelper.getGridVideoPlayer().resume();
                } else {
                    VideoHelper.getGridVideoPlayer().pause();
                }
            }

        });

        DividerItemDecoration decorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.grid_divider);
        if (divider != null) {
            decorator.setDrawable(divider);
        }

        newItemsPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the popup loads the full current list into the adapter, scrolls to the
                // newest cell at the top, and hides the popup.
                gridAdapter.setGridCells(getFilteredCells());

                gridLayoutManager.smoothScrollToPosition(grid, null, 0);
                hideNewItemsPopup();
            }
        });

        // On tablets the right-hand placeholder gets a configured background image, resized to the
        // full screen size in pixels.
        if (RMApplication.isTablet) {
            DisplayMetrics tabletMetrics = DeviceTools.getDeviceMetrics(getActivity());
            Picasso.with(getActivity())
                    .load(UrlTools.fixUrl(AppSetup.getString("tablet_grid_right_columt_background_image")))
                    .resize(tabletMetrics.widthPixels, tabletMetrics.heightPixels)
                    .into((ImageView) view.findViewById(R.id.tablet_content_placeholder));
        }

        // Must run after contestantFilterContainer is found above, since it fills that view.
        populateContestantFilter();

        // Back stack entries on the activity mean something covers the grid, so its content is
        // paused; when the stack empties again it is resumed.
        if (isAdded()) {
            getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // The listener can fire after the fragment is detached, so it checks isAdded
                    // before touching the activity.
                    if (isAdded()) {
                        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                            resumeGridContent();
                        } else {
                            pauseGridContent();
                        }
                    }
                }
            });
        }

        // The Latest, Discover and Explore tabs exist only when the config enables them.
        if (AppSetup.getBoolean("discover_tab_enabled")) {
            setupDiscoverTabs(view);
        }
    }

    /**
     * Asks the activity to load more and shows a progress cell only when the activity reports a
     * load started. The cell is posted, not added inline, so the adapter is not changed from
     * inside its own callback.
     */
    private void loadMoreCells() {
        if (getHomeActivity().loadMore()) {
            handler.post(this::addProgressCell);
        }
    }

    private void addProgressCell() {
        gridAdapter.addProgressCell();
    }

    /**
     * Checks for waiting items only when the popup view is marked visible, posting the check to
     * run after the current callback.
     */
    private void scheduleNewItemsCheck() {
        if (isViewVisible(newItemsPopup)) {
            handler.post(this::verifyNewItems);
        }
    }

    private void verifyNewItems() {
        // The promo, when configured, sits at index 0 of both lists and is a fresh object each
        // time, so comparison starts at index 1 in that case and at index 0 otherwise.
        int promoOffset = AppSetup.getPromo() == null ? 0 : 1;

        // This compares by reference the first cell after the promo, which holds the newest
        // content. If both lists hold the same object there, nothing new is waiting and the popup
        // is hidden. A list without a cell after the promo leaves the popup as it is.
        if (getFilteredCells().size() > promoOffset && getAdapterCells().size() > promoOffset
                && getFilteredCells().get(promoOffset) == getAdapterCells().get(promoOffset)) {
            hideNewItemsPopup();
        }

        // When the source list holds more cells than the adapter, they are merged in while the
        // view stays on the same content.
        if (getFilteredCells().size() > getAdapterCells().size()) {
            updateGridSeamlessly();
        }
    }

    /**
     * Sends one event per new maximum. For example, last visible positions 7, 5 and 9 send events
     * for 7 and 9 only; position 0 never sends because the maximum starts at 0.
     */
    private void trackScrollDepth(int lastVisibleItemIndex) {
        if (lastVisibleItemIndex > maxScrolledPosition) {
            maxScrolledPosition = lastVisibleItemIndex;
            RMApplication.globalTracker.trackEvent(GATracker.Category.GRID, GATracker.Action.SCROLL, "Scrolled Items", maxScrolledPosition);
        }
    }


    private void setupDiscoverTabs(View view) {
        discoverTabs = view.findViewById(R.id.discover_tabs);

        // Tab order sets the positions the listener switches on: 0 is Latest, 1 Discover and 2
        // Explore. The first tab added becomes selected without calling the listener, which is
        // attached after.
        discoverTabs.addTab(discoverTabs.newTab().setText(AppSetup.getString("latest_tab_label")));

        discoverTabs.addTab(discoverTabs.newTab().setText(AppSetup.getString("discover_tab_label")));

        discoverTabs.addTab(discoverTabs.newTab().setText(AppSetup.getString("explore_tab_label")));

        discoverTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reads the selected position from the tab layout rather than from the tab
                // argument; reselecting a tab does nothing.
                switch (discoverTabs.getSelectedTabPosition()) {
                    case 0:
                        // Latest is the grid itself, so choosing it only hides the other two child
                        // fragments.
                        hideSecondaryTabs();
                        break;

                    case 1:
                        RMApplication.globalTracker.trackEvent("Top Nav", "Discover");
                        showDiscoverTab();
                        break;

                    case 2:
                        RMApplication.globalTracker.trackEvent("Top Nav", "Explore");
                        showExploreTab();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        discoverTabs.setVisibility(View.VISIBLE);

        if (RMApplication.isTablet) {
            // On tablets the tab strip is 62dp tall and gets the header extension background.
            discoverTabs.getLayoutParams().height = DeviceTools.dpToPx(62);
            discoverTabs.setBackgroundResource(R.drawable.background_header_extention);
        }
    }

    /**
     * Hides, rather than removes, the Discover and Explore fragments so they keep their state for
     * the next time their tab is chosen.
     */
    private void hideSecondaryTabs() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (discoverFragment != null) {
            transaction.hide(discoverFragment);
        }

        if (exploreFragment != null) {
            transaction.hide(exploreFragment);
        }

        transaction.commit();
    }

    /**
     * Creates Discover once, hides Explore, and then shows Discover if it was added before or adds
     * it on top of the grid container the first time.
     */
    private void showDiscoverTab() {
        if (discoverFragment == null) {
            discoverFragment = new DiscoverFragment();
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (exploreFragment != null) {
            transaction.hide(exploreFragment);
        }

        if (discoverFragment.isAdded()) {
            transaction.show(discoverFragment).commit();
        } else {
            transaction.add(R.id.grid_container, discoverFragment).commit();
        }
    }

    /**
     * Selecting tab 0 runs the tab listener, which hides the other tabs; if Latest is already
     * selected the reselect callback runs instead and nothing changes.
     */
    public void switchHomeTabLayoutToLatest() {
        if (discoverTabs != null && discoverTabs.getTabAt(0) != null) {
            discoverTabs.getTabAt(0).select();
        }
    }

    /**
     * Same scheme as showDiscoverTab with the two fragments swapped.
     */
    private void showExploreTab() {
        if (exploreFragment == null) {
            exploreFragment = new ExploreFragment();
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (discoverFragment != null) {
            transaction.hide(discoverFragment);
        }

        if (exploreFragment.isAdded()) {
            transaction.show(exploreFragment).commit();
        } else {
            transaction.add(R.id.grid_container, exploreFragment).commit();
        }
    }

    /**
     * Rebuilds the filter panel as rows of two: a synthetic entry with a null tag, meaning no
     * filter, comes first, followed by every contestant marked show_in_filter. An odd count is
     * padded with an empty view so the last item keeps half width. For example, four contestants
     * plus the default make five entries and rows [0,1], [2,3] and [4, blank].
     */
    private void populateContestantFilter() {
        contestantFilterContainer.removeAllViews();

        List<AppSetup.Contestant> contestants = new ArrayList<>();

        for (AppSetup.Contestant contestant : AppSetup.getContestants()) {
            if (contestant.show_in_filter) {
                contestants.add(contestant);
            }
        }

        // A null tag makes the item clear the filter through setTag and use the default icon in
        // createContestantItemView.
        AppSetup.Contestant contestant = new AppSetup.Contestant();
        contestant.name = AppSetup.getString("default_contestant_filter_label");
        contestant.tag = null;

        contestants.add(0, contestant);

        int margin = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_large);
        // Zero width with weight 0.5 splits each row evenly between its two slots; the right
        // margin spaces them apart.
        LinearLayout.LayoutParams weightLayoutParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.5F
        );
        weightLayoutParams.setMargins(0, 0, margin, 0);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, 0, 0, margin);

        for (int i = 0; i < contestants.size(); i += 2) {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.HORIZONTAL);

            for (int j = i; j < i + 2; ++j) {
                if (j >= contestants.size()) {
                    layout.addView(new View(getActivity()), weightLayoutParams);
                } else {
                    contestant = contestants.get(j);

                    layout.addView(createContestantItemView(contestant), weightLayoutParams);
                }
            }

            contestantFilterContainer.addView(layout, layoutParams);
        }
    }

    /**
     * Builds one filter item: contestants load their own image, and the default entry loads the
     * configured default icon. A contestant whose state is "out" is shown in black and white over
     * a gray-tinted background.
     */
    private View createContestantItemView(final AppSetup.Contestant contestant) {
        View view = View.inflate(getContext(), R.layout.view_contestant_filter_item, null);
        ImageView itemBackground = view.findViewById(R.id.item_background);
        TextView itemText = view.findViewById(R.id.item_text);

        itemText.setText(contestant.name);

        if (contestant.tag != null) {
            Picasso.with(getActivity())
                    .load(UrlTools.fixUrl(contestant.image))
                    .into(itemBackground);

            if ("out".equals(contestant.state)) {
                BitmapTools.makeImageBlackWhite(itemBackground);

                view.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            Picasso.with(getActivity())
                    .load(UrlTools.fixUrl(AppSetup.getString("default_contestant_icon")))
                    .into(itemBackground);
        }

        // Picking an item applies its tag, which rebuilds the grid, and then runs the toggle,
        // which collapses the open panel.
        view.findViewById(R.id.clickable_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTag(contestant.tag);
                        toggleContestantFilter();
                    }
                }
        );

        return view;
    }

    /**
     * Opens or closes the contestant panel with a 333ms resize and flips the arrow icon 180
     * degrees; fill-after keeps the icon in its final rotation. Visibility turns on when opening
     * starts and off when closing ends, so the panel stays visible through the whole closing
     * animation.
     */
    private void toggleContestantFilter() {
        if (animating) {
            return;
        }
        // The panel's size is driven by the grid container's current height, so it covers the
        // grid.
        final int height = (int) (gridContainer.getHeight() * 1F);

        if (contestantsScroll.getVisibility() != View.VISIBLE) {
            Animation resizeAnimation = new AnimationTools.ResizeAnimation(contestantsScroll, height, 0);
            resizeAnimation.setDuration(333);
            contestantsScroll.startAnimation(resizeAnimation);
            ((ScrollView) contestantsScroll).scrollTo(0, 0);
            resizeAnimation.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            contestantsScroll.setVisibility(View.VISIBLE);
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    }
            );

            RotateAnimation rotateAnimation = new RotateAnimation(
                    0, 180,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            rotateAnimation.setDuration(333);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setFillEnabled(true);
            rotateAnimation.setInterpolator(new LinearInterpolator());

            contestantFilterIcon.startAnimation(rotateAnimation);
        } else {
            Animation resizeAnimation = new AnimationTools.ResizeAnimation(contestantsScroll, 0, height);
            resizeAnimation.setDuration(333);
            contestantsScroll.startAnimation(resizeAnimation);

            resizeAnimation.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            contestantsScroll.setVisibility(View.GONE);
                            animating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    }
            );

            RotateAnimation rotateAnimation = new RotateAnimation(
                    180, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            rotateAnimation.setDuration(333);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setFillEnabled(true);
            rotateAnimation.setInterpolator(new LinearInterpolator());

            contestantFilterIcon.startAnimation(rotateAnimation);
        }

        // The animation listeners run later, during drawing, so visibility here still holds the
        // state from before the toggle: opening the panel stops the grid video, and closing it
        // resumes the video.
        if (contestantsScroll.getVisibility() == View.VISIBLE) {
            VideoHelper.getGridVideoPlayer().resume();
        } else {
            VideoHelper.getGridVideoPlayer().stop();
        }
    }

    /**
     * Pauses the grid video and, when the web-view overlay is a GridWebviewFragment, its web view
     * too.
     */
    private void pauseGridContent() {
        VideoHelper.getGridVideoPlayer().pause();

        if (gtlFragment != null) {
            if (gtlFragment instanceof GridWebviewFragment) {
                ((GridWebviewFragment) gtlFragment).pauseWebView();
            }
        }
    }

    private void resumeGridContent() {
        // The video resumes only while the activity reports the latest tab as current; the web
        // view resumes regardless of tab.
        if (getHomeActivity() != null && getHomeActivity().isCurrentTab("latest")) {
            VideoHelper.getGridVideoPlayer().resume();
        }

        if (gtlFragment != null) {
            if (gtlFragment instanceof GridWebviewFragment) {
                ((GridWebviewFragment) gtlFragment).resumeWebView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeGridContent();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseGridContent();
    }

    /**
     * Releases the grid video player and the adapter with the view, and unhooks the back stack
     * listener from the activity so it does not outlive this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.d(logTag, "onDestroyView");
        VideoHelper.getGridVideoPlayer().release();
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        gridAdapter.release();
    }


    /**
     * Takes in a new source list. Replacing is forced when the adapter holds fewer than three
     * cells. Otherwise, at the top of the grid the new cells are merged in place and announced;
     * further down they are only announced, and the adapter keeps its list until the popup is
     * tapped or verifyNewItems merges them.
     */
    public void notifyGrid(boolean replaceAll) {
        if (!isAdded()) {
            return;
        }
        List<GridCell> filteredGridCells = getFilteredCells();
        // The no-data image shows exactly when the filtered list is empty.
        noDataBackground.setVisibility(filteredGridCells.size() > 0 ? View.GONE : View.VISIBLE);

        replaceAll = replaceAll || getAdapterCells().size() < 3;
        // The count of waiting cells; for example 23 filtered against 20 in the adapter gives 3.
        // It can be zero or negative, which showNewItemsPopup treats as nothing to announce.
        int newItemsNumber = filteredGridCells.size() - getAdapterCells().size();
        MLog.d(logTag, "notifyGrid autoUpdate=" + replaceAll + " newCount=" + newItemsNumber);

        // The grid is made visible and the progress and empty text hidden only once there is
        // content to show.
        if (getHomeActivity() != null && filteredGridCells.size() > 0) {
            updateEmptyState();
        }

        if (replaceAll) {
            updateGrid();
        } else if (isAtTop()) {
            updateGridSeamlessly();
            showNewItemsPopup(newItemsNumber);
        } else {
            showNewItemsPopup(newItemsNumber);
        }
        // Runs on every path, so a progress cell from loadMoreCells is removed and the adapter can
        // ask for more again.
        finishLoading();
    }

    /**
     * Redraws one adapter position; ignored while the fragment is not attached.
     */
    public void notifyGridCell(final int index) {
        if (isAdded()) {
            gridAdapter.notifyItemChanged(index);
        }
    }

    private void showNewItemsPopup(int newItemsCount) {
        // An update that brings no new cells has nothing to announce.
        if (newItemsCount <= 0) {
            return;
        }
        // With a filter active, the popup shows only if a cell among the last newItemsCount
        // entries of the filtered list carries the contestant tag. For example, 23 cells with 3
        // new checks indices 20 to 22.
        if (contestantTag != null) {
            boolean hasItemsForContestant = false;
            List<GridCell> filteredGridCells = getFilteredCells();

            for (int i = filteredGridCells.size() - newItemsCount; i < filteredGridCells.size(); ++i) {
                List<String> tags = AppSetup.getElementTags(filteredGridCells.get(i).getElement());

                for (String tag : tags) {
                    if (contestantTag.equalsIgnoreCase(tag)) {
                        hasItemsForContestant = true;
                    }
                }
            }

            if (!hasItemsForContestant) {
                return;
            }
        }

        // Picks the singular text for one item and the plural text otherwise.
        newItemsPopup.setText(newItemsCount == 1 ? R.string.new_item : R.string.new_items);

        // When the first fully visible position is 1 and one item is new, the plural text is used
        // instead.
        if (gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 1 && newItemsCount == 1) {
            newItemsPopup.setText(R.string.new_items);
        }
        // Sliding the popup back to translation 0 makes it show.
        newItemsPopup.animate().translationY(0.0f);
    }

    private void hideNewItemsPopup() {
        newItemsPopup.animate().translationY(popupHiddenOffset);
    }

    /**
     * Clears the progress cell and marks loading done in the adapter, so the end-of-list callback
     * can trigger again.
     */
    private void finishLoading() {
        gridAdapter.removeProgressCell();
        gridAdapter.setLoaded();
    }

    /**
     * True only when the grid has items, position 0 is the first visible one, and its view starts
     * at or below the top edge; a first cell scrolled partly out of view does not count as the
     * top.
     */
    private boolean isAtTop() {
        return gridLayoutManager.getItemCount() > 0 &&
                gridLayoutManager.findFirstVisibleItemPosition() == 0 &&
                gridLayoutManager.getChildAt(0).getY() >= 0;
    }

    /**
     * Replaces the adapter list outright; the adapter decides what scroll position results.
     */
    private void updateGrid() {
        MLog.d(logTag, "updateGrid");
        gridAdapter.setGridCells(getFilteredCells());
    }

    /**
     * Swaps in the new list while keeping the same content on screen, by shifting the top visible
     * index by the number of added cells and keeping its pixel offset.
     */
    private void updateGridSeamlessly() {
        MLog.d(logTag, "updateGridSeamlessly");

        List<GridCell> gridCells = getFilteredCells();

        View topView = gridLayoutManager.getChildAt(0);
        // The offset is the top cell's distance from the padded top edge; a cell scrolled 30
        // pixels out of view with no padding gives -30, which is applied again after the swap.
        int scrollOffset = topView != null ? topView.getTop() - gridLayoutManager.getPaddingTop() : 0;
        // Read the old item count before setGridCells swaps the list. Afterwards the count would
        // include the new cells and the index would collapse to the top cell's. For example, 20
        // old cells and 23 new ones with position 5 on top give index 8, which is where the old
        // top cell now sits, so the view stays on the same content.
        int scrollIndex = (topView != null ? gridLayoutManager.getPosition(topView) : 0)
                + gridCells.size() - gridLayoutManager.getItemCount();

        gridAdapter.setGridCells(gridCells);
        gridLayoutManager.scrollToPositionWithOffset(scrollIndex, scrollOffset);
    }

    /**
     * Both update overloads forward to the adapter only while attached, so late updates after
     * detach are dropped.
     */
    public void update(GridCell gridCell) {
        if (isAdded()) {
            gridAdapter.updateGridCell(gridCell);
        }
    }

    public void update(Event event, Element element) {
        if (isAdded()) {
            gridAdapter.updateElement(event, element);
        }
    }

    /**
     * Jumps straight to position 0 without animating.
     */
    public void scrollToTop() {
        gridLayoutManager.scrollToPosition(0);
    }

    /**
     * Delegates to the adapter, which walks to the next cell after currentIndex; ignored when
     * detached.
     */
    public void showNextDetailElementForTablet(int currentIndex) {
        if (!isAdded()) {
            return;
        }
        if (gridAdapter != null) {
            gridAdapter.showNextDetailElementForTablet(currentIndex);
        }
    }

    /**
     * Returns 0 when no cell has been opened or the opened cell has no element.
     */
    public long getActiveElementId() {
        return activeGridCell != null && activeGridCell.getElement() != null
                ? activeGridCell.getElement().getId()
                : 0;
    }

    /**
     * Hides the progress bar and empty text and shows the grid; showView skips the call when the
     * grid is already visible.
     */
    private void updateEmptyState() {
        hideView(progressBar);
        hideView(emptyText);
        showView(grid);
    }

    private void showView(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    private boolean isViewVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    /**
     * Records the cell as active, tracks the view, then takes the first matching route: a podcast
     * opens in an external player, a video in the external video player, a GTL element in the
     * web-view overlay, and any other type in the detail fragment made for it.
     */
    public void showElement(GridCell gridCell) {
        activeGridCell = gridCell;

        Element element = gridCell.getElement();

        trackElementView(element);

        if (LViSBridge.isPodcastElement(element)) {
            // The podcast route needs a context to start playback; without one it returns after
            // tracking.
            if (getContext() == null) {
                return;
            }
            String podcastUrl = LViSBridge.Parser.getPodcastUrl(element);
            MusicHelper.playMediaExternally(getContext(), podcastUrl);
            return;
        }

        if (LViSBridge.isVideoElement(element)) {
            // Ads show unless the element is flagged no-ads; the player also gets the 360 flag and
            // whether the element carries the "first-look" tag.
            boolean showAds = !LViSBridge.Parser.getDataVideoNoads(element);
            boolean is360 = LViSBridge.Parser.getDataVideo360(element);
            List<String> tags = AppSetup.getElementTags(element);
            boolean isFirstLook = !tags.isEmpty() && tags.contains("first-look");

            VideoHelper.openExternalVideoPlayer(
                    getActivity(),
                    LViSBridge.Parser.getDataVideoUrl(element),
                    showAds,
                    is360,
                    isFirstLook);
            return;
        }

        if (LViSBridge.isGTLElement(element)) {
            showGTLFragment(LViSBridge.Parser.getGTLUrl(element));
            return;
        }

        // The checks run in this order and the first match wins, so an element that passes more
        // than one check opens the earlier screen.
        if (LViSBridge.isGalleryElement(element)) {
            detailFragment = new GalleryFragment();
        } else if (LViSBridge.isArticleElement(element)) {
            detailFragment = new ArticleFragment();
        } else if (LViSBridge.isSwiperElement(element)) {
            detailFragment = new SwiperFragment();
        } else if (LViSBridge.isRankingPollElement(element)) {
            detailFragment = new RankingPollFragment();
        } else if (LViSBridge.isSwingometerElement(element)) {
            detailFragment = new SwingometerFragment();
        } else if (LViSBridge.isRaterElement(element)) {
            detailFragment = new RaterFragment();
        } else if (LViSBridge.isRater2Element(element)) {
            detailFragment = new Rater2Fragment();
        } else if (LViSBridge.isQuizElement(element)) {
            detailFragment = new QuizFragment();
        } else if (LViSBridge.isMultiQuestionQuiz(element)) {
            detailFragment = new MultiQuizFragment();
        } else if (LViSBridge.isAuditionGameElement(element)) {
            detailFragment = new AuditionGameFragment();
        } else if (LViSBridge.isLivePlayElement(element)) {
            detailFragment = new LiveGameFragment();
        } else if (LViSBridge.isLivePlayResults(element)) {
            detailFragment = new LiveGameResultsFragment();
        } else if (LViSBridge.isPollElement(element)) {
            detailFragment = new PollFragment();
        } else if (LViSBridge.isPredictionElement(element)) {
            detailFragment = new PredictionFragment();
        } else if (LViSBridge.isPersonalityQuizElement(element)) {
            detailFragment = new PersonalityQuizFragment();
        } else {
            // A type with no detail screen shows none, not the last one again.
            detailFragment = null;
        }

        if (detailFragment != null) {
            // The detail gets the activity's app-specific options before it is shown.
            detailFragment.setAppSpecificOptions(getHomeActivity().getAppSpecificOptions());

            showDetailFragment(detailFragment, gridCell);
        }
    }

    /**
     * Returns a unless it is null or empty, otherwise b, which may itself be null or empty.
     */
    private String firstNonEmpty(String a, String b) {
        if (!TextUtils.isEmpty(a)) {
            return a;
        }
        return b;
    }

    /**
     * Sends a view event for articles, galleries and videos, labelled with the short title when
     * present and the title text otherwise; other types send nothing.
     */
    private void trackElementView(Element element) {
        if (LViSBridge.isArticleElement(element)) {
            String label = firstNonEmpty(
                    LViSBridge.Parser.getShortTitle(element),
                    LViSBridge.Parser.getDataTitleText(element)
            );
            RMApplication.globalTracker.trackEvent(GATracker.Category.ARTICLE, GATracker.Action.VIEW, label);
        } else if (LViSBridge.isGalleryElement(element)) {
            String label = firstNonEmpty(
                    LViSBridge.Parser.getShortTitle(element),
                    LViSBridge.Parser.getDataTitleText(element)
            );
            RMApplication.globalTracker.trackEvent(GATracker.Category.GALLERY, GATracker.Action.VIEW, label);
        } else if (LViSBridge.isVideoElement(element)) {
            String label = firstNonEmpty(
                    LViSBridge.Parser.getShortTitle(element),
                    LViSBridge.Parser.getDataTitleText(element)
            );
            RMApplication.globalTracker.trackEvent(GATracker.Category.VIDEO, GATracker.Action.VIEW, label);
        }
    }

    /**
     * Shows a detail screen for a cell: it closes recommended videos and see-all, passes the
     * cell's data, shows the fragment, renders the cell's reactions into the emoji bar, and
     * refreshes the header.
     */
    private void showDetailFragment(BaseReactFragment detailFragment,
                                    GridCell gridCell) {
        // The two close calls act only on phones; on tablets the replace below swaps out whatever
        // sits in the detail container.
        closeRecommendedVideoFragment();
        closeSeeAllFragment();

        detailFragment.setData(gridCell.getEvent(),
                gridCell.getElement(),
                false,
                RMApplication.isTablet,
                PointsHelper.isElementHasPoints(gridCell.getElement())
        );

        final int enterAnim, exitAnim;

        // Phones slide details in from the right and out to the left; tablets fade them.
        if (!RMApplication.isTablet) {
            enterAnim = R.anim.slide_in_right;
        } else {
            enterAnim = android.R.anim.fade_in;
        }

        if (!RMApplication.isTablet) {
            exitAnim = R.anim.slide_out_left;
        } else {
            exitAnim = android.R.anim.fade_out;
        }

        // Tablets replace the right-hand pane's content, while phones add the detail on top of the
        // whole grid root, leaving the grid beneath it.
        if (RMApplication.isTablet) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(enterAnim, exitAnim)
                    .replace(R.id.detail_container, detailFragment)
                    .commit();
        } else {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(enterAnim, exitAnim)
                    .add(R.id.grid_root_layout, detailFragment)
                    .commit();
        }


        // Reactions for the cell's event and element are fetched and drawn into the bar's inner
        // layout before it is shown.
        JSONObject reactionsData = ContentTracker.getReactionsResults(gridCell.getEvent(), gridCell.getElement());
        ReactionsHelper.renderReactions(
                getActivity(),
                emojisLayout.findViewById(R.id.emojies_inner_layout),
                reactionsData,
                gridCell,
                true);

        // The bar is rendered but left hidden here; changeEmojisVisibility is what shows it.
        emojisLayout.setVisibility(View.GONE);

        // Resets the bar's translation, so a bar slid down by an earlier scroll is back in place
        // when it next shows.
        showUp();
        setActivityHeader();
    }

    /**
     * Re-renders the emoji bar from the open detail's event and element, so the results follow the
     * detail on screen; the given cell is passed through to the renderer. Nothing happens when no
     * detail is open.
     */
    public void updateDetailFragment(GridCell gridCell) {
        if (detailFragment != null && emojisLayout != null) {
            JSONObject reactionsResults = ContentTracker.getReactionsResults(
                    detailFragment.getEvent(),
                    detailFragment.getElement());
            ReactionsHelper.renderReactions(
                    getActivity(),
                    emojisLayout.findViewById(R.id.emojies_inner_layout),
                    reactionsResults,
                    gridCell,
                    true);

        }
    }

    /**
     * Removes every BaseReactFragment child, not only the one in detailFragment, and allows state
     * loss so it can run after the activity has saved its state.
     */
    public void closeDetailFragment() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment instanceof BaseReactFragment) {
                    getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        }
        // Cleared before setActivityHeader so the header goes back from the back action.
        detailFragment = null;

        emojisLayout.setVisibility(View.GONE);
        setActivityHeader();
    }

    public BaseReactFragment getDetailFragment() {
        return detailFragment;
    }

    private HomeActivity getHomeActivity() {
        return (HomeActivity) getActivity();
    }

    /**
     * GTL and SSTO overlays share one container and use replace, so showing either takes the
     * other's place in the view.
     */
    public void showGTLFragment(String url) {
        MLog.d(logTag, "showGTLFragment url: " + url);
        gtlFragment = AdvancedWebviewFragment.newInstance(url, false, true);

        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.ssto_fragment_container,
                        gtlFragment,
                        AdvancedWebviewFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Removing clears the field, which is what isGTLFragmentOpen and setActivityHeader read.
     */
    public void removeGTLFragment() {
        MLog.d(logTag, "removeGTLFragment");

        if (gtlFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(gtlFragment)
                    .commitAllowingStateLoss();
            gtlFragment = null;
        }
    }

    public boolean isGTLFragmentOpen() {
        return gtlFragment != null;
    }

    /**
     * Returns what the web view's handleBack returns; false when no GTL overlay is open.
     */
    public boolean isGTLFragmentCanGoBack() {
        if (gtlFragment != null) {
            return gtlFragment.handleBack();
        }
        return false;
    }

    /**
     * The React bridge, when present, is told the SSTO overlay is about to show before the web
     * view is created.
     */
    public void showSSTOFragment(Element sstoElement) {
        if (RMApplication.reactBridge != null) {
            RMApplication.reactBridge.sendSSTOWillShow();
        }

        String url = LViSBridge.Parser.getSSTOUrl(sstoElement);
        MLog.d(logTag, "showSSTOFragment url=" + url);

        sstoFragment = AdvancedWebviewFragment.newInstance(url, false, false);
        // The web view's close signal removes the overlay through removeSSTOFragment.
        sstoFragment.setCloseObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                removeSSTOFragment();
            }
        });

        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.ssto_fragment_container,
                        sstoFragment,
                        AdvancedWebviewFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    public void removeSSTOFragment() {
        MLog.d(logTag, "removeSSTOFragment");

        if (sstoFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(sstoFragment)
                    .commitAllowingStateLoss();
            // The observer is detached before the field is cleared, so the removed fragment no
            // longer calls back here.
            sstoFragment.setCloseObserver(null);
            sstoFragment = null;
        }
    }

    public boolean isSSTOFragmentOpen() {
        return sstoFragment != null;
    }

    /**
     * Each call builds a new filter fragment and replaces whatever is in the filter container.
     */
    public void showFilterFragment() {
        filterFragment = new FilterFragment();

        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                .replace(R.id.filter_fragment_container,
                        filterFragment,
                        FilterFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Returns whether a filter overlay was open and removed, so a caller can tell if the call used
     * up the back action.
     */
    public boolean removeFilterFragment() {
        if (filterFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                    .remove(filterFragment)
                    .commitAllowingStateLoss();
            filterFragment = null;
            return true;
        }
        return false;
    }

    public boolean isFilterOpen() {
        return filterFragment != null;
    }

    /**
     * Acts only when the last opened cell is a video; activeGridCell must have been set by
     * showElement. All other overlays are closed first so the recommendations show alone.
     */
    public void showRecommendedVideoFragment() {
        if (LViSBridge.isVideoElement(activeGridCell.getElement())) {
            closeSeeAllFragment();
            closeRecommendedVideoFragment();
            closeDetailFragment();
            removeSSTOFragment();
            removeGTLFragment();

            recommendedVideosFragment = new RecommendedVideosFragment();
            recommendedVideosFragment.setEndedVideo(activeGridCell);

            // The same tablet and phone placement as details: replace in the right pane, or add
            // over the grid.
            if (RMApplication.isTablet) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.detail_container, recommendedVideosFragment)
                        .commit();
            } else {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.grid_root_layout, recommendedVideosFragment)
                        .commit();

            }
            setActivityHeader();
        }
    }

    /**
     * Acts only on phones, where the fragment is added over the grid; on tablets it returns false
     * and keeps the field, since its pane content is replaced by the next detail.
     */
    public boolean closeRecommendedVideoFragment() {
        boolean toClose = recommendedVideosFragment != null && !RMApplication.isTablet;

        if (toClose) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .remove(recommendedVideosFragment)
                    .commitAllowingStateLoss();
            recommendedVideosFragment = null;
        }
        return toClose;
    }

    /**
     * Closes recommended videos first and then shows the see-all list with the same placement and
     * animations as a detail screen.
     */
    public void showSeeAllFragment(String tag,
                                   String orderBy,
                                   boolean isInRecommendedVideo,
                                   String title) {
        closeRecommendedVideoFragment();

        // Inside recommended videos the configured page size is passed. Elsewhere the title is
        // passed instead.
        if (isInRecommendedVideo) {
            seeAllFragment = DiscoverSeeAllFragment.newInstance(tag, orderBy,
                    AppSetup.getRecommendedVideoPageSize());
        } else {
            seeAllFragment = DiscoverSeeAllFragment.newInstance(tag, orderBy,
                    title);
        }

        final int enterAnim, exitAnim;

        if (!RMApplication.isTablet) {
            enterAnim = R.anim.slide_in_right;
        } else {
            enterAnim = android.R.anim.fade_in;
        }

        if (!RMApplication.isTablet) {
            exitAnim = R.anim.slide_out_left;
        } else {
            exitAnim = android.R.anim.fade_out;
        }

        if (RMApplication.isTablet) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(enterAnim, exitAnim)
                    .replace(R.id.detail_container, seeAllFragment)
                    .commit();
        } else {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(enterAnim, exitAnim)
                    .add(R.id.grid_root_layout, seeAllFragment)
                    .commit();
        }
        setActivityHeader();
    }

    /**
     * Like closeRecommendedVideoFragment, removes the fragment only on phones and reports whether
     * it did.
     */
    public boolean closeSeeAllFragment() {
        boolean toClose = seeAllFragment != null && !RMApplication.isTablet;

        if (toClose) {
            getChildFragmentManager().beginTransaction()
                    .remove(seeAllFragment)
                    .commitAllowingStateLoss();
            seeAllFragment = null;
        }

        return toClose;
    }

    /**
     * Slides the emoji bar down after more than 10 units of scroll one way and back up after more
     * than 10 the other way, counting only movement toward a flip. The check uses the total from
     * earlier calls: moving 0, 4, 9, 15 builds totals 4, 9 and 15, and the next call hides the
     * bar.
     */
    public void onScrolledVertically(double y) {
        double delta = y - lastScrollY;
        lastScrollY = y;

        // After a flip the total restarts at 0 so the opposite move must build its own 10 units.
        if (scrollDelta > 10 && headerShown) {
            showDown();
            headerShown = false;
            scrollDelta = 0;
        } else if (scrollDelta < -10 && !headerShown) {
            showUp();
            headerShown = true;
            scrollDelta = 0;
        }

        // Movement the same way as the current state, such as scrolling up while the bar is up, is
        // ignored and does not reduce the total.
        if ((headerShown && delta > 0) || (!headerShown && delta < 0)) {
            scrollDelta += delta;
        }
    }

    public void changeEmojisVisibility(boolean visible) {
        emojisLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Moves the bar back to its resting place over 500ms.
     */
    public void showUp() {
        emojisLayout.animate().setDuration(500).translationY(0);
    }

    /**
     * Slides the bar down by 1.2 times its height over 500ms, so a 75dp bar moves 90dp and clears
     * the edge. An unmeasured bar of height 0 is left as it is.
     */
    public void showDown() {
        if (emojisLayout.getHeight() > 0) {
            emojisLayout.animate().setDuration(500).translationY(emojisLayout.getHeight() * 1.2f);
        }
    }

    /**
     * Picasso target that sets a loaded bitmap as a view's background.
     */
    final class BackgroundTarget implements Target {
        private View targetView;

        BackgroundTarget(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // The bitmap is applied only while the fragment is attached, since getResources needs
            // the host; a late load after detach is dropped.
            if (isAdded()) {
                targetView.setBackground(new BitmapDrawable(getResources(), bitmap));
                Log.d(this.getClass().getSimpleName(), "Bitmap loaded: " + from.name());
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.e(this.getClass().getSimpleName(), "Bitmap Failed...");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.d(this.getClass().getSimpleName(), "Bitmap Preparing Load...");
        }
    }

    /**
     * Phones show the back action while a detail, GTL, SSTO or recommended videos overlay is open
     * and the selfie action otherwise; tablets always show the selfie action. Nothing happens
     * without a host activity.
     */
    public void setActivityHeader() {
        if (getHomeActivity() == null) {
            return;
        }

        if (!RMApplication.isTablet &&
                (detailFragment != null || isGTLFragmentOpen() || isSSTOFragmentOpen())) {
            getHomeActivity().setHeaderAction(HomeActivity.HeaderAction.BACK);
        } else if (!RMApplication.isTablet && recommendedVideosFragment != null) {
            getHomeActivity().setHeaderAction(HomeActivity.HeaderAction.BACK);
        } else {
            getHomeActivity().setHeaderAction(HomeActivity.HeaderAction.SELFIE);
        }
    }
}
