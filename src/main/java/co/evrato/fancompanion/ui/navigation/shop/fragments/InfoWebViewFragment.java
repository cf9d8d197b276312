/*
 * Carries the HTML body in the fragment's arguments, so the body comes back with the fragment when
 * Android recreates it. The body is then rendered in a WebView built in code.
 */
package co.evrato.fancompanion.ui.navigation.shop.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows a product's description, the HTML body that the shop gives.
 */
public class InfoWebViewFragment extends Fragment {

    private static final String ARG_BODY_HTML = "ARG_BODY_HTML";

    public static Fragment newInstance(String bodyHtml) {
        Bundle args = new Bundle();
        args.putString(ARG_BODY_HTML, bodyHtml);
        InfoWebViewFragment fragment = new InfoWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        // A null base URL leaves relative links and image paths in the body nothing to resolve
        // against; the text is read as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, getArguments().getString(ARG_BODY_HTML), "text/html", "UTF-8", null);
        return webView;
    }
}
