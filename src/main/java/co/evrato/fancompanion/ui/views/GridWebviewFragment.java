package co.evrato.fancompanion.ui.views;

/**
 * A web page in the latest grid area whose page can be paused while the grid is not shown.
 */
public class GridWebviewFragment extends AdvancedWebviewFragment {

    public void pauseWebView() {
        webView.onPause();
    }

    public void resumeWebView() {
        webView.onResume();
    }
}
