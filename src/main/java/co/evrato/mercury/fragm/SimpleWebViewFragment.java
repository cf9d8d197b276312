/*
 * Builds its view in code as a vertical layout, with a title TextView when a title was given and a
 * WebView filling the rest below it. newInstance stores the url and title in the arguments bundle,
 * and onCreateView reads them back from there, so they are kept when the system recreates the
 * fragment.
 */
package co.evrato.mercury.fragm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one web page, with an optional title above it. Links open in the same view.
 */
public class SimpleWebViewFragment extends Fragment {

    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";

    public static SimpleWebViewFragment newInstance(String url, String title) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        SimpleWebViewFragment fragment = new SimpleWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        String title = getArguments().getString(ARG_TITLE);
        // A null title, as in newInstance(url, null), adds no title view, so the page takes the
        // whole layout.
        if (title != null) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            layout.addView(titleView);
        }
        WebView webView = new WebView(getContext());
        // A plain WebViewClient makes the WebView load tapped links itself instead of handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(ARG_URL));
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }
}
