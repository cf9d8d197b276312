package co.evrato.fancompanion.ui.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Observer;

import co.evrato.fancompanion.R;

/**
 * One web page (JavaScript on, links open in the same view). Overlays such as the SSTO get a
 * "Close" word that tells the close observer; pages that live in a tab, the menu or the GTL
 * overlay have none. The optional header is a bar of its own above the page, holding the close
 * word; without it the close word sits over the page's top corner.
 */
public class AdvancedWebviewFragment extends Fragment {

    private static final String ARG_URL = "url";
    private static final String ARG_SHOW_HEADER = "show_header";
    private static final String ARG_HIDE_CLOSE = "hide_close";

    protected WebView webView;
    private Observer closeObserver;

    public static AdvancedWebviewFragment newInstance(String url, boolean showHeader, boolean hideClose) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_SHOW_HEADER, showHeader);
        args.putBoolean(ARG_HIDE_CLOSE, hideClose);
        AdvancedWebviewFragment fragment = new AdvancedWebviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The observer is told, with no arguments, when the user taps the close word. Null detaches it.
     */
    public void setCloseObserver(Observer closeObserver) {
        this.closeObserver = closeObserver;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_advanced_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        view.findViewById(R.id.advanced_webview_header)
                .setVisibility(args.getBoolean(ARG_SHOW_HEADER) ? View.VISIBLE : View.GONE);

        View close = view.findViewById(R.id.advanced_webview_close);
        close.setVisibility(args.getBoolean(ARG_HIDE_CLOSE) ? View.GONE : View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeObserver != null) {
                    closeObserver.update(null, null);
                }
            }
        });

        webView = view.findViewById(R.id.advanced_webview_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(args.getString(ARG_URL));
    }

    /**
     * Returns true when the page had history and went back, so the caller should not handle back
     * itself.
     */
    public boolean handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
