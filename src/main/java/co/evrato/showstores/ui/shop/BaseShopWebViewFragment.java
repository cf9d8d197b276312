/*
 * Shared WebView behaviour for the shop's web pages; subclasses supply the WebView and start URL
 * and may override the progress hooks. loadUrl configures the WebView before each load and
 * installs a client that toggles progress. When a page finishes, that client reads a cart count
 * from the page URL and passes it to the ShopFragment in the activity's fragment manager. A chrome
 * client hands new-window requests to other apps, and onDestroyView destroys the WebView along
 * with its view.
 */
package co.evrato.showstores.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.evrato.showstores.api.ShopSettings;
import co.evrato.showstores.helper.SocialNetworksHelper;

public abstract class BaseShopWebViewFragment extends BaseShopFragment {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getWebView() != null) {
            // Frees the WebView's resources once its view is gone, so it must not be loaded into
            // afterwards.
            getWebView().destroy();
        }
    }

    /**
     * Sets the settings for the webview
     */
    public void setWebViewSettings() {
        if (getWebView() == null) {
            return;
        }
        getWebView().getSettings().setJavaScriptEnabled(true);
        getWebView().getSettings().setDomStorageEnabled(true);
        // With multiple windows on, links that open a new window reach
        // ExternalLinkChromeClient.onCreateWindow instead of loading in place.
        getWebView().getSettings().setSupportMultipleWindows(true);
        getWebView().getSettings().setUserAgentString(ShopSettings.getInstance().getUserAgent());
        // setMediaPlaybackRequiresUserGesture exists from API 17 onwards, hence the check for
        // later than JELLY_BEAN (16).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getWebView().getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // setWebContentsDebuggingEnabled exists from API 19 onwards and applies to every WebView
        // in the app, so it is only turned on in a debuggable build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getWebView().getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        getWebView().setWebChromeClient(new ExternalLinkChromeClient());
        getWebView().setWebViewClient(new PageWebViewClient());
    }

    public boolean handleBack() {
        // Returns true only when the WebView had history to step back through; otherwise the
        // caller handles back itself.
        if (getWebView() != null && getWebView().canGoBack()) {
            getWebView().goBack();
            return true;
        } else {
            return false;
        }
    }

    protected void loadUrl(@NonNull String url) {
        if (getWebView() == null) {
            return;
        }
        setWebViewSettings();
        getWebView().loadUrl(url);
    }

    protected void reload() {
        if (getWebView() == null || getUrl() == null) {
            return;
        }
        // Loads the start URL from getUrl again rather than the page shown now, so any navigation
        // inside the WebView is reset. Settings are not reapplied here.
        getWebView().loadUrl(getUrl());
    }

    @Nullable
    protected Integer getCartQuantity(@NonNull String url) {
        Integer quantity = null;
        int start = url.indexOf(ShopSettings.CART_QUANTITY_COOKIE);
        if (start < 0) {
            return null;
        }
        // Skips the marker and one separator character. For example, a URL ending in
        // cart-quantity=3 yields "3" and returns 3. Any text after the number, as in "3&a=1",
        // makes valueOf throw, and the method returns null.
        url = url.substring(start + ShopSettings.CART_QUANTITY_COOKIE.length() + 1);

        try {
            quantity = Integer.valueOf(url);
        } catch (Exception e) {
            Log.e("BaseShopWebViewFragment", e.getMessage());
        }

        return quantity;
    }

    /**
     * Updates the cart quantity in the {@link ShopFragment}
     *
     * @param quantity The new cart badge value
     */
    private void updateCartBadge(@Nullable Integer quantity) {
        if (quantity == null || getActivity() == null) {
            return;
        }
        // Only the first ShopFragment in the activity's fragment manager is updated. A null
        // quantity or a detached fragment leaves the badge unchanged.
        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShopFragment) {
                ((ShopFragment) fragment).onCartViewUpdate(quantity);
                break;
            }
        }
    }


    @Nullable
    protected abstract String getUrl();

    @Nullable
    protected abstract WebView getWebView();

    /**
     * Empty hooks called by PageWebViewClient; subclasses override them to show and hide a
     * progress view.
     */
    protected void showProgress() {
    }

    protected void hideProgress() {
    }


    class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
            updateCartBadge(getCartQuantity(url));
        }

        /**
         * Both overloads return false, so every link loads inside this WebView. The request
         * overload is the one called from API 21, and the string overload on older versions.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress();
        }
    }

    class ExternalLinkChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The URL comes from the element last hit-tested, meaning the link the user pressed,
            // not from resultMsg.
            String url = view.getHitTestResult().getExtra();
            Context context = view.getContext();
            if (url != null && url.startsWith("whatsapp://")) {
                SocialNetworksHelper.sendWhatsapp(context, url);
            } else if (url != null) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            // Returning false tells the WebView that no new window was created; the link has
            // already gone to another app.
            return false;
        }
    }
}
