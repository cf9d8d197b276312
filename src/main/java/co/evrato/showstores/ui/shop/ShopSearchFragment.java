/*
 * Builds the search URL from its arguments when the view is created and loads it with the
 * inherited loadUrl. The overridden hooks give the base class the WebView, the URL and the
 * progress bar to show or hide. These fields stay null until onCreateView runs, so the progress
 * hooks check for null first.
 */
package co.evrato.showstores.ui.shop;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import co.evrato.showstores.R;

/**
 * Shows the shop's search results page for a query in a WebView.
 */
public class ShopSearchFragment extends BaseShopWebViewFragment {

    public static final String TAG = "ShopSearchFragment";

    /**
     * Bundle keys for the two arguments; they survive the fragment being recreated.
     */
    private static final String SEARCH_URL_KEY = "SEARCH_URL";
    private static final String QUERY_KEY = "QUERY";
    @Nullable
    private String searchUrl;
    @Nullable
    private WebView webView;
    @Nullable
    private View progressBar;

    /**
     * The query is appended, encoded, to the search URL.
     */
    public static ShopSearchFragment newInstance(@NonNull String searchUrl, @NonNull String query) {
        ShopSearchFragment fragment = new ShopSearchFragment();
        Bundle args = new Bundle();
        args.putString(SEARCH_URL_KEY, searchUrl);
        args.putString(QUERY_KEY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_web_fragment, container, false);
        webView = view.findViewById(R.id.webView);
        progressBar = view.findViewById(R.id.progressBar);
        // Without arguments nothing loads, and getUrl keeps returning null.
        if (getArguments() != null) {
            // Plain concatenation, so the search URL must end where the query belongs; for
            // example, "...?q=" with "red shoes" gives "...?q=red%20shoes".
            searchUrl = getArguments().getString(SEARCH_URL_KEY) + Uri.encode(getArguments().getString(QUERY_KEY));
            loadUrl(searchUrl);
        }
        return view;
    }

    @Nullable
    @Override
    protected WebView getWebView() {
        return webView;
    }

    @Nullable
    @Override
    protected String getUrl() {
        return searchUrl;
    }

    @Override
    protected void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideProgress() {
        if (progressBar != null) {
            // INVISIBLE keeps the bar's space, so the layout does not move when it hides.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
