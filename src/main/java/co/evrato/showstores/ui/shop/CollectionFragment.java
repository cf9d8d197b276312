/*
 * Shows the web page for one collection tab. newInstance stores the ShopTab's URL in the
 * arguments, onCreateView only binds the WebView and progress view, and onActivityCreated reads
 * the URL and loads it. Loading waits for onActivityCreated so the views are already bound when
 * loadUrl runs. The progress hooks toggle the bound progress view while pages load.
 */
package co.evrato.showstores.ui.shop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import co.evrato.showstores.R;
import co.evrato.showstores.model.ShopTab;

public class CollectionFragment extends BaseShopWebViewFragment {

    private static final String COLLECTION_URL_KEY = "COLLECTION_URL";
    @Nullable
    private String collectionUrl;
    @Nullable
    private WebView webView;
    @Nullable
    private View progressBar;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_web_fragment, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments or a stored URL, the WebView stays empty.
            collectionUrl = getArguments().getString(COLLECTION_URL_KEY);
        }

        if (collectionUrl != null) {
            loadCollection(collectionUrl);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // By this point super.onDestroyView has already destroyed the WebView.
        Log.d("CollectionFragment", "onDestroyView");
    }

    @Nullable
    @Override
    protected WebView getWebView() {
        return webView;
    }

    @Nullable
    @Override
    protected String getUrl() {
        return collectionUrl;
    }

    public static CollectionFragment newInstance(@NonNull ShopTab tab) {
        // Only the URL travels to the fragment; the tab's title and colours stay with the pager
        // adapter.
        String collectionUrl = tab.getUrl();
        CollectionFragment collectionFragment = new CollectionFragment();
        Bundle args = new Bundle();
        args.putString(COLLECTION_URL_KEY, collectionUrl);
        collectionFragment.setArguments(args);
        return collectionFragment;
    }

    @Override
    protected void showProgress() {
        super.showProgress();

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideProgress() {
        super.hideProgress();

        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void loadCollection(@NonNull String url) {
        // Stored before the null check, so getUrl returns it even when no WebView was bound.
        this.collectionUrl = url;
        if (webView == null) {
            return;
        }
        loadUrl(url);
    }

    private void bindViews(@NonNull View view) {
        webView = view.findViewById(R.id.webView);
        progressBar = view.findViewById(R.id.progressBar);
    }

}
