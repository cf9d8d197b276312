/*
 * Shows one AppSetup menu item on a full screen, choosing the content from the item's type.
 * Single-content types place a webview, voting history, problem report or profile fragment into a
 * frame with a fade. "tabs" builds a ViewPager with one page per supported tab entry, and
 * "tectonic" passes the item straight back to the click listener. Callers must call setItem, and
 * set the listener if needed, before the view is created; with no item the layout stays empty.
 * Webview screens and tab selections send a VIEW event named after the caption or tab text.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.react.ui.ProfileFragment;
import co.evrato.fancompanion.services.ga.GATracker;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.ReportProblemFragment;
import co.evrato.fancompanion.ui.views.AdvancedWebviewFragment;

public class MenuItemFragment extends Fragment {

    /**
     * Held only in a field and not in the arguments bundle, so it is null if the system recreates
     * this fragment.
     */
    private AppSetup.MenuItem item;
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public MenuItemFragment() {
    }

    public void setItem(final AppSetup.MenuItem item) {
        this.item = item;
    }

    public AppSetup.MenuItem getItem() {
        return item;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_item, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        if (item != null) {
            // Types not listed here leave the inflated layout with nothing shown in it.
            switch (item.type) {
                case "tabs":
                    setupTabs(view);
                    break;
                case "webview":
                    showWebview(view);
                    RMApplication.globalTracker.trackEvent(item.caption, GATracker.Action.VIEW);
                    break;
                case "voting-history":
                    showVotingHistory(view);
                    break;
                case "tectonic":
                    // "tectonic" shows nothing itself; the item is handed to the listener if one
                    // is set.
                    if(itemClickListener != null) {
                        itemClickListener.onClick(item);
                    }
                    break;
                case "report_problem":
                    showReportProblem(view);
                    break;
                case "profile":
                    showProfile(view);
                    break;
            }

            if ("/voting_help".equals(item.uri)) {
            } else if ("/about".equals(item.uri)) {
            }
        }
    }

    /**
     * Builds the tab pager from item.tabs. Only "webview" and "voting-history" entries become
     * pages, so entries of other types are skipped. Each entry sits in its own try block, so one
     * that fails still lets the others be added.
     */
    private void setupTabs(final View view) {
        view.findViewById(R.id.tabs).setVisibility(View.VISIBLE);

        final ViewPager pager = view.findViewById(R.id.pager);
        final TabLayout tabLayout = view.findViewById(R.id.tab_layout);

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.colorMenuTabIndicator));

        final MenuItemTabsAdapter adapter = new MenuItemTabsAdapter(getChildFragmentManager());
        if (item != null && item.tabs != null) {
            for (final AppSetup.MenuItem tabItem : item.tabs) {
                try {
                    switch (tabItem.type) {
                        case "webview":
                            // A webview tab uses webviewUrl when set and falls back to uri
                            // otherwise.
                            adapter.addItem(tabItem.caption, AdvancedWebviewFragment.newInstance(tabItem.webviewUrl != null ? tabItem.webviewUrl : tabItem.uri, false, true));
                            break;
                        case "voting-history":
                            adapter.addItem(tabItem.caption, new VotingHistoryFragment());
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        pager.setAdapter(adapter);
        // Keeps every tab page alive, so switching tabs does not reload a webview.
        pager.setOffscreenPageLimit(adapter.getCount());
        tabLayout.setupWithViewPager(pager);

        // Each tab the user selects sends a VIEW event named by its label; tabs with no text are
        // not tracked.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                if (tab.getText() != null) {
                    RMApplication.globalTracker.trackEvent(tab.getText().toString(), GATracker.Action.VIEW);
                }
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {

            }
        });
        // The listener above is added after the pager is linked, so the initially shown first tab
        // is tracked here instead.
        if (tabLayout.getTabCount() > 0) {
            final TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null && tab.getText() != null) {
                RMApplication.globalTracker.trackEvent(tab.getText().toString(), GATracker.Action.VIEW);
            }
        }

        // Gives each tab view weight 1, so the tabs share the strip's width equally. This relies
        // on the TabLayout's first child being a ViewGroup that holds one child per tab.
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = slidingTabStrip.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            layoutParams.weight = 1;
            tab.setLayoutParams(layoutParams);
        }

        if(RMApplication.isTablet) {
            tabLayout.setBackgroundResource(R.drawable.background_header_extention);
        }
    }

    private void showWebview(final View view) {
        view.findViewById(R.id.menu_item_frame_layout).setVisibility(View.VISIBLE);
        final FragmentManager fm = getChildFragmentManager();
        // commitAllowingStateLoss lets the replace go through even after the state has been saved,
        // but such a transaction is not restored if the activity is recreated.
        fm.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.menu_item_frame_layout, AdvancedWebviewFragment.newInstance(item.webviewUrl != null ? item.webviewUrl : item.uri, false, true))
                .commitAllowingStateLoss();
    }

    private void showVotingHistory(final View view) {
        view.findViewById(R.id.menu_item_frame_layout).setVisibility(View.VISIBLE);
        final FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.menu_item_frame_layout, new VotingHistoryFragment())
                .commitAllowingStateLoss();
    }

    private void showReportProblem(final View view) {
        view.findViewById(R.id.menu_item_frame_layout).setVisibility(View.VISIBLE);
        final FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.menu_item_frame_layout, new ReportProblemFragment())
                .commitAllowingStateLoss();
    }

    private void showProfile(final View view) {
        view.findViewById(R.id.menu_item_frame_layout).setVisibility(View.VISIBLE);
        final FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.menu_item_frame_layout, new ProfileFragment())
                .commitAllowingStateLoss();
    }

    /**
     * The listener is called only for "tectonic" items, while the view is being created.
     */
    public interface OnItemClickListener {
        void onClick(final AppSetup.MenuItem menuItem);
    }
}
