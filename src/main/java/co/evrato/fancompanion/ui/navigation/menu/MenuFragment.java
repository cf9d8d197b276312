/*
 * Hosts the side menu's two tabs, Explore and More, in a ViewPager linked to a TabLayout, and uses
 * a tablet background when RMApplication reports a tablet. Each time a tab is selected, and once
 * at setup for tab 0, it walks the tab views and applies the all-caps setting from resources to
 * each tab label.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;

public class MenuFragment extends Fragment {

    public MenuFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        if(RMApplication.isTablet) {
            view.setBackgroundResource(R.drawable.menu_background_tablet);
        }
        final ViewPager pager = view.findViewById(R.id.pager);
        final TabLayout tabLayout = view.findViewById(R.id.tab_layout);

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.colorMenuTabIndicator));

        final MenuItemTabsAdapter adapter = new MenuItemTabsAdapter(getChildFragmentManager());
        // The order of addItem calls sets the tab order: Explore at position 0, More at position
        // 1.
        adapter.addItem(getString(R.string.menu_xplore), new XploreMenuFragment());
        adapter.addItem(getString(R.string.menu_more), new MoreMenuFragment());
        pager.setAdapter(adapter);
        // Setting the limit to the page count keeps both child fragments alive when the user
        // switches tabs.
        pager.setOffscreenPageLimit(adapter.getCount());
        tabLayout.setupWithViewPager(pager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                applyTabStyling(tabLayout, tab.getPosition());
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {

            }
        });
        // The selection listener does not fire for the tab that is selected at setup, so styling
        // is applied once here.
        applyTabStyling(tabLayout, 0);
    }

    /**
     * Reaches the tab labels by treating the TabLayout's first child as the strip of tab views,
     * and each tab as a ViewGroup whose TextView children are the labels. Any failure of those
     * casts is caught and printed, and the tabs are left as they were.
     */
    private void applyTabStyling(final TabLayout tabLayout, final int tabPosition) {
        final int normal = ContextCompat.getColor(getActivity(), R.color.colorMenuTabTextGradientStart);
        final int selected = ContextCompat.getColor(getActivity(), R.color.colorMenuTabTextGradientEnd);
        // Shadow and caps come from boolean resources, so they can vary with the resource
        // qualifiers.
        boolean shadow = getResources().getBoolean(R.bool.menuTabTextShadow);
        boolean allCaps = getResources().getBoolean(R.bool.menuTabTextAllCaps);
        final ViewGroup vg;
        try {
            vg = (ViewGroup) tabLayout.getChildAt(0);
            final int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                final ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                final int tabChildCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildCount; i++) {
                    final View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setAllCaps(allCaps);
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
