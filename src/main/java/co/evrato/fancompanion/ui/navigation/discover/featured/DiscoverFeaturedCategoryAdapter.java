/*
 * Shows one page fragment per DiscoverElement in a FragmentStatePagerAdapter, and turns a page
 * tap, reported as a position, back into that element for the outer listener. Each page is built
 * from the element's title, content type and position. The adapter makes itself each page's
 * listener, both when it creates the page and when the fragment manager restores one. On a click
 * it looks the element up again by position.
 */
package co.evrato.fancompanion.ui.navigation.discover.featured;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import co.evrato.fancompanion.model.DiscoverElement;

import java.util.List;

public class DiscoverFeaturedCategoryAdapter extends FragmentStatePagerAdapter implements DiscoverFeaturedElementPageFragment.ItemClickListener
{
    /**
     * Held as given, not copied: getCount and getItem read this list each time they are called.
     */
    private final List<DiscoverElement> elements;
    private ItemClickListener listener;

    public DiscoverFeaturedCategoryAdapter(FragmentManager fm, List<DiscoverElement> elements, ItemClickListener listener)
    {
        super(fm);
        this.elements = elements;
        this.listener = listener;
    }

    @Override public Fragment getItem(int position)
    {
        DiscoverElement element = elements.get(position);
        return DiscoverFeaturedElementPageFragment.newInstance(element.title, element.contentType, position, this);
    }

    /**
     * Pages that the fragment manager restores after a recreation are not made by getItem, so
     * each page gets this adapter as its listener here.
     */
    @Override public Object instantiateItem(ViewGroup container, int position)
    {
        DiscoverFeaturedElementPageFragment page = (DiscoverFeaturedElementPageFragment) super.instantiateItem(container, position);
        page.setListener(this);
        return page;
    }

    @Override public int getCount()
    {
        return elements.size();
    }

    @Override public void onItemClick(int position)
    {
        // Taps are dropped when no listener is set or the position is past the end of the list;
        // for example, position 3 is ignored once the list holds only 3 elements.
        if (listener != null && elements != null && position < elements.size())
            this.listener.onItemClick(elements.get(position));
    }

    public interface ItemClickListener
    {
        void onItemClick(DiscoverElement discoverElement);
    }
}
