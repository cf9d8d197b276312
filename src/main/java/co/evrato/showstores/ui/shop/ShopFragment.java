/*
 * Main shop screen: a header with search and basket controls and a cart badge, above a pager of
 * collection tabs taken from ShopSettings. Views are bound in onCreateView, and the tabs and
 * header padding are set up in onActivityCreated, which comes later because both need the bound
 * views. While resumed, the fragment registers itself as the host IShopActivity's listener. Search
 * results and the basket are pushed onto the child fragment manager over shopMainLayout, and
 * handleBack pops them one at a time. Web pages report cart counts back through onCartViewUpdate.
 */
package co.evrato.showstores.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.evrato.showstores.IShopListener;
import co.evrato.showstores.R;
import co.evrato.showstores.adapter.CollectionsViewPagerAdapter;
import co.evrato.showstores.api.ShopSettings;
import co.evrato.showstores.model.ShopTab;

import java.util.List;

public class ShopFragment extends BaseShopFragment implements IShopListener {

    /**
     * Key for the header's top padding, which setPadding applies in pixels.
     */
    private static final String HEADER_PADDING_KEY = "HEADER_PADDING_KEY";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    /**
     * Created in setupAdapter and left null when there is no context at that point.
     */
    private CollectionsViewPagerAdapter adapter;
    private TextView quantityIconNumber;
    private View quantityIcon;
    private View basketButton;
    private View searchButton;
    private View searchIconDivider;
    private EditText searchEditText;
    private View searchView;

    public static ShopFragment newInstance(@NonNull Integer headerPadding) {
        Bundle args = new Bundle();
        args.putInt(HEADER_PADDING_KEY, headerPadding);
        ShopFragment shopFragment = new ShopFragment();
        shopFragment.setArguments(args);
        return shopFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.shop_fragment, container, false);
        initPagerViews(fragmentView);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ShopSettings.init must already have run, or the empty tab list leaves the pager without
        // pages.
        setupTabs(ShopSettings.getInstance().getShopTabs());
        if(getArguments() != null) {
            // Bundle.getInt yields 0 when the key is absent, which means no padding.
            setHeaderPadding(getArguments().getInt(HEADER_PADDING_KEY));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getShopActivity() != null) {
            // Paired with onPause, which passes null, so the registration lasts only while this
            // fragment is resumed.
            getShopActivity().setShopListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getShopActivity() != null) {
            getShopActivity().setShopListener(null);
        }
    }

    public void setHeaderPadding(@Nullable Integer padding) {
        View view = getView();
        if (view == null) {
            return;
        }

        if (padding == null) {
            // A null padding becomes 0, which clears the top padding.
            padding = 0;
        }

        view.findViewById(R.id.shopMainLayout)
                .setPadding(0, padding, 0, 0);
    }

    /**
     * Handles the back press event
     *
     * @return whether the back event was consumed or not
     */
    public boolean handleBack() {
        // Pops only entries that NavigationHelper added to the child manager. An empty stack
        // returns false so the caller can handle back.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Shows the search fragment with the results for the given query
     */
    public void onSearch(@NonNull String query) {
        // The search URL must have been set through ShopSettings.init first.
        ShopSearchFragment fragment = ShopSearchFragment.newInstance(ShopSettings.getInstance().getSearchUrl(), query);
        NavigationHelper.showFragment(getChildFragmentManager(), R.id.shopMainLayout, fragment);
    }


    public void onBasketIconClick() {
        // BasketFragment's name is its tag, so while a basket is still known to the child manager,
        // shown or on the back stack, no second one is pushed.
        if (getChildFragmentManager().findFragmentByTag(BasketFragment.TAG) != null) {
            return;
        }

        BasketFragment cartFragment = BasketFragment.newInstance(ShopSettings.getInstance().getBasketUrl());
        NavigationHelper.showFragment(getChildFragmentManager(), R.id.shopMainLayout, cartFragment);
    }

    @Override
    public void onNetworkReconnect() {
        // Pager pages are attached through getFragmentManager() in setupAdapter, while search and
        // basket pages go to the child manager, so both lists are scanned.
        reloadWebFragments(getChildFragmentManager().getFragments());
        if (getActivity() != null) {
            reloadWebFragments(getActivity().getSupportFragmentManager().getFragments());
        }
    }

    private void reloadWebFragments(@NonNull List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseShopWebViewFragment) {
                BaseShopWebViewFragment baseShopWebViewFragment = (BaseShopWebViewFragment) fragment;
                // Fragments that are not resumed are skipped and keep the page they currently
                // show.
                if (baseShopWebViewFragment.isResumed()) {
                    baseShopWebViewFragment.reload();
                }
            }
        }
    }

    private void initSearchViews(View view) {
        searchView = view.findViewById(R.id.shopSearchView);
        searchEditText = view.findViewById(R.id.searchEditText);
        View cancelSearchView = view.findViewById(R.id.shopSearchCancelButton);
        searchEditText.setOnEditorActionListener(this::onSearchEditorAction);

        quantityIcon = view.findViewById(R.id.quantityIcon);
        quantityIconNumber = view.findViewById(R.id.quantityIconNumber);
        basketButton = view.findViewById(R.id.basketButton);
        searchButton = view.findViewById(R.id.searchButton);
        searchIconDivider = view.findViewById(R.id.search_icon_divider);

        cancelSearchView.setOnClickListener(this::onClearSearchClick);
        basketButton.setOnClickListener(this::onBasketClick);
        searchButton.setOnClickListener(this::onSearchClick);
    }

    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is consumed; other actions return false so the editor handles
        // them itself.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Submits the query, closes the search view, restores the header buttons and then
            // hides the keyboard.
            submitSearch(v);
            hideShopSearchView();
            setTopPanelVisibility(true);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                hideKeyboard(activity);
            }
            return true;
        }
        return false;
    }

    private void onClearSearchClick(View v) {
        searchEditText.setText("");
        setTopPanelVisibility(true);
        hideShopSearchView();
    }

    private void onBasketClick(View v) {
        onBasketIconClick();
    }

    private void onSearchClick(View v) {
        // The header buttons stay hidden while the search field is open and come back on submit or
        // cancel.
        setTopPanelVisibility(false);
        showShopSearchView();
    }

    private void submitSearch(TextView v) {
        onSearch(String.valueOf(v.getText()));
    }

    public void setTopPanelVisibility(boolean isTopPanelVisible) {
        searchButton.setVisibility(isTopPanelVisible ? View.VISIBLE : View.GONE);
        basketButton.setVisibility(isTopPanelVisible ? View.VISIBLE : View.GONE);
        searchIconDivider.setVisibility(isTopPanelVisible ? View.VISIBLE : View.GONE);
    }

    public void showShopSearchView() {
        searchView.setVisibility(View.VISIBLE);
    }

    public void hideShopSearchView() {
        searchView.setVisibility(View.GONE);

    }

    /**
     * Updates the badge value that appears in the shop header
     *
     * @param quantity The new badge value
     */
    public void onCartViewUpdate(@NonNull Integer quantity) {
        Log.v("ShopFragment", "cart quantity: " + quantity);

        // For example, 0 hides the badge while keeping its space, and 3 shows it with "3"; the
        // number text is updated in both cases.
        if (quantity.equals(0)) {
            quantityIcon.setVisibility(View.INVISIBLE);
        } else {
            quantityIcon.setVisibility(View.VISIBLE);
        }

        quantityIconNumber.setText(String.valueOf(quantity));
    }

    private void initPagerViews(@NonNull View view) {
        viewPager = view.findViewById(R.id.collectionsPageViewer);
        tabLayout = view.findViewById(R.id.tabLayout);
        progressBar = view.findViewById(R.id.progressBar);
        // Also binds the search and header views, which the click handlers and onCartViewUpdate
        // rely on.
        initSearchViews(view);
    }

    private void setupTabs(List<ShopTab> tabs) {
        // The order matters. The adapter comes first so that setupWithViewPager creates the tabs,
        // then the custom views are attached, and then the first tab is styled, which needs those
        // custom views.
        setupAdapter(tabs);
        attachTabViews();
        selectFirstTab();
    }

    private void setupAdapter(List<ShopTab> tabs) {
        if (getContext() == null)
            return;

        // Given getFragmentManager(), so pager pages are added to the manager this fragment
        // belongs to, not to its child manager.
        adapter = new CollectionsViewPagerAdapter(getFragmentManager(), tabs, getContext());

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // The listener is added before the custom views exist; the adapter's onSelectTab returns
        // early for a tab without one.
        tabLayout.addOnTabSelectedListener(tabListener);
    }

    private void attachTabViews() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                View customView = adapter.getTabView(i);
                tabAt.setCustomView(customView);
            }
        }
    }

    private void selectFirstTab() {
        TabLayout.Tab tabAt = tabLayout.getTabAt(0);

        if (tabAt != null) {
            // setupWithViewPager normally selects tab 0 before the listener was added, so select()
            // reports a reselect, which the listener ignores. onSelectTab is therefore called
            // directly to colour the tab.
            tabAt.select();
            adapter.onSelectTab(tabLayout, 0);
        }
    }

    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            adapter.onSelectTab(tabLayout, position);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            int tabPosition = tab.getPosition();
            adapter.onUnselectTab(tabLayout, tabPosition);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {}
    };

    private void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Check if no view has focus:
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            // When nothing has focus, a throwaway View is used so that getWindowToken has a
            // receiver.
            currentFocusedView = new View(activity);
        }
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }


}
