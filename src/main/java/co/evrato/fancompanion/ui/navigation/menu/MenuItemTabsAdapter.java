/*
 * Keeps titles and fragments in two parallel lists that a ViewPager reads by position. Both lists
 * are private and only addItem fills them, so they always have the same length. getCount reads the
 * fragment list and getPageTitle the title list, so the two stay in step.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a menu pager with their tab titles, in the order they are added.
 */
public class MenuItemTabsAdapter extends FragmentPagerAdapter {

    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();

    public MenuItemTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Title and fragment go in at the same index, so getItem(n) and getPageTitle(n) describe the
     * same page.
     */
    public void addItem(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
