/*
 * Feeds a tab strip and a view pager from a list of ShopTab entries. Each page is a new
 * CollectionFragment built from its tab's URL, and each tab gets a custom view labelled with the
 * tab title. Selection styling is applied from outside through onSelectTab and onUnselectTab. Both
 * look up the custom view already installed on the TabLayout and recolour its text and indicator
 * from the tab's hex colours. The list given to the constructor is kept as is, so positions index
 * straight into it.
 */
package co.evrato.showstores.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.evrato.showstores.R;
import co.evrato.showstores.model.ShopTab;
import co.evrato.showstores.ui.shop.CollectionFragment;
import co.evrato.showstores.util.DisplayUtils;

import java.util.List;

public class CollectionsViewPagerAdapter extends FragmentStatePagerAdapter {

    @NonNull
    private final Context context;
    @NonNull
    private List<ShopTab> tabs;

    public CollectionsViewPagerAdapter(FragmentManager fragmentManager, @NonNull List<ShopTab> tabs, @NonNull Context context) {
        super(fragmentManager);
        this.tabs = tabs;
        this.context = context;
    }

    @Override
    public CollectionFragment getItem(int position) {
        ShopTab tab = tabs.get(position);
        return CollectionFragment.newInstance(tab);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position)
                .getTitle();
    }

    public View getTabView(int position) {
        View customView = LayoutInflater.from(context)
                .inflate(R.layout.home_button_layout, null);
        bindTabView(position, customView);

        return customView;
    }

    private void bindTabView(int position, View customView) {
        String tabTitle = tabs.get(position).getTitle();

        TextView textView = customView.findViewById(R.id.textView);
        textView.setText(tabTitle);

        // The width wraps the label and the height is fixed at DisplayUtils.dpToPx(50). These are
        // set here because the view was inflated with no parent, so the layout root's own
        // parameters were not applied.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DisplayUtils.dpToPx(50));
        customView.setLayoutParams(params);
    }

    public void onSelectTab(TabLayout tabLayout, int position) {
        View customView = getTabCustomView(tabLayout, position);
        // Returns quietly when no tab exists at the position or the tab has no custom view yet,
        // for example before ShopFragment attaches the views.
        if (customView == null) {
            return;
        }

        TextView textView = customView.findViewById(R.id.textView);
        View tabIndicator = customView.findViewById(R.id.tabIndicator);
        String color = tabs.get(position).getSelectedColor();
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so a tab's
        // colour strings must be in a form it accepts, such as "#RRGGBB".
        textView.setTextColor(Color.parseColor(color));
        tabIndicator.setVisibility(View.VISIBLE);
        tabIndicator.setBackgroundColor(Color.parseColor(color));
    }

    public void onUnselectTab(TabLayout tabLayout, int tabPosition) {
        View customView = getTabCustomView(tabLayout, tabPosition);
        if (customView == null) {
            return;
        }
        TextView textView = customView.findViewById(R.id.textView);
        View tabIndicator = customView.findViewById(R.id.tabIndicator);
        textView.setTextColor(Color.parseColor(tabs.get(tabPosition)
                .getDefaultColor()));
        // INVISIBLE rather than GONE keeps the indicator's space in the layout.
        tabIndicator.setVisibility(View.INVISIBLE);
    }

    @Nullable
    private View getTabCustomView(TabLayout tabLayout, int position) {
        TabLayout.Tab tabAt = tabLayout.getTabAt(position);

        if (tabAt == null) {
            return null;
        }

        return tabAt.getCustomView();
    }
}
