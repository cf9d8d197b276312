/*
 * Shows the basket page in a WebView. newInstance puts the basket URL into the arguments, and
 * onCreateView binds the WebView and progress view from the shared layout and loads that URL at
 * once. The progress hooks toggle the bound progress view. TAG also serves as the fragment name,
 * which ShopFragment looks up so that it never stacks a second basket.
 */
package co.evrato.showstores.ui.shop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import co.evrato.showstores.R;

public class BasketFragment extends BaseShopWebViewFragment {

    /**
     * Returned by getFragmentName, so NavigationHelper registers the fragment under it and
     * ShopFragment finds it with findFragmentByTag.
     */
    public static final String TAG = "BasketFragment";

    private static final String BASKET_URL_KEY = "BASKET_URL";
    @Nullable
    private String basketUrl;
    @Nullable
    private WebView webView;
    @Nullable
    private View progressBar;

    /**
     * The system needs a public no-argument constructor to recreate the fragment; the URL comes
     * back from the arguments, not from fields.
     */
    public BasketFragment() {
    }

    /**
     * Use this factory method to create a new instance of this fragment, using the provided parameters.
     *
     * @param basketUrl basket url
     * @return A new instance of fragment BasketFragment.
     */
    public static BasketFragment newInstance(String basketUrl) {
        BasketFragment fragment = new BasketFragment();
        Bundle args = new Bundle();
        args.putString(BASKET_URL_KEY, basketUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.shop_web_fragment, container, false);
        bindViews(view);
        // Read on every view creation, so a basket returned to from the back stack loads its page
        // again.
        if (getArguments() != null) {
            basketUrl = getArguments().getString(BASKET_URL_KEY);
        }

        if (basketUrl != null) {
            loadBasketUrl(basketUrl);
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
        return basketUrl;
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
            // INVISIBLE rather than GONE keeps the progress view's space in the layout.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void bindViews(@NonNull View view) {
        webView = view.findViewById(R.id.webView);
        progressBar = view.findViewById(R.id.progressBar);
    }

    private void loadBasketUrl(String url) {
        loadUrl(url);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

}
