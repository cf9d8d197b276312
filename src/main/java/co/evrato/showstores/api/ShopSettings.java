/*
 * Holds the shop's process-wide configuration. getInstance lazily creates one shared object, init
 * stores the tab list, basket URL, user agent and search URL, and the fragments read them back.
 * init has to run before the shop screens are shown, since nothing else fills these fields.
 */
package co.evrato.showstores.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import co.evrato.showstores.model.ShopTab;

import java.util.ArrayList;
import java.util.List;

public class ShopSettings {

    /**
     * Marker searched for in a finished page's URL. The text after it and one separator character
     * is parsed as the cart count.
     */
    public static final String CART_QUANTITY_COOKIE = "cart-quantity";
    private @Nullable List<ShopTab> shopTabs;
    private @NonNull String basketUrl = "";
    private @NonNull String userAgent = "";
    private @NonNull String searchUrl;

    private static ShopSettings instance = null;


    /**
     * Synchronized so that two threads calling it at the same time cannot create two instances.
     */
    public synchronized static ShopSettings getInstance() {
        if (instance == null) {
            instance = new ShopSettings();
        }
        return instance;
    }

    @NonNull
    public List<ShopTab> getShopTabs() {
        // Before init this returns a new empty list, so the pager gets no tabs.
        if (shopTabs == null) {
            Log.d("ShopSettings", "init method has to be called");
            return new ArrayList<>();
        }
        return shopTabs;
    }

    @NonNull
    public String getBasketUrl() {
        return basketUrl;
    }

    @NonNull
    public String getUserAgent() {
        return userAgent;
    }

    @NonNull
    public String getSearchUrl() {
        return searchUrl;
    }

    public void init(@NonNull List<ShopTab> shopTabs, @NonNull String basketUrl, @NonNull String userAgent, @NonNull String searchUrl) {
        this.shopTabs = shopTabs;
        this.basketUrl = basketUrl;
        this.userAgent = userAgent;
        this.searchUrl = searchUrl;
    }

}
