/*
 * Drives the Shop tab end to end in Robolectric against StandInServer, whose settings are changed
 * through its admin endpoint: the shop domain is emptied for the run and set back to shop.example
 * afterwards. The test opens the tab from HomeActivity and plays the web page's part by calling
 * the WebView's client callbacks through ShadowWebView. It also clicks the search and basket
 * buttons, presses back, and stops and restarts the server. Along the way it checks tabs, badge,
 * started intents, loaded URLs and fragments.
 */
package co.evrato.showstores.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.showstores.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.StandInServer;

/** The Shop tab as the web shop: the settings without a Shopify shop. */
@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {

    @After
    public void restoreShop() throws Exception {
        // The test ends with the server started again, so after a passing run this request reaches
        // it.
        StandInServer.admin("POST", "/admin/settings", "{\"all\": {\"shop_domain\": \"shop.example\"}}");
    }

    @Test
    public void collectionTabsBadgeLinksSearchBasketBackAndReconnect() throws Exception {
        StandInServer.start();
        StandInServer.admin("POST", "/admin/settings", "{\"all\": {\"shop_domain\": \"\"}}");
        RMApplication.buyClient = null; // as in a fresh process: no earlier start built a client
        HomeActivity home = AppRun.startHome();
        AppRun.openTab(home, "Shop");
        ShopFragment shop = find(home.getSupportFragmentManager(), ShopFragment.class);
        TabLayout tabs = shop.getView().findViewById(R.id.tabLayout);
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) captions.add(text(tabs.getTabAt(i).getCustomView(), R.id.textView));
        assertEquals(List.of("New in", "Clothing", "Accessories", "Gifts"), captions);
        // An opaque ARGB colour on the caption of the first tab, whose collection is the one
        // loaded.
        assertEquals(0xFFE91E63, ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.textView)).getCurrentTextColor());
        // Looked up among the activity's fragments, because find sees only the direct fragments of
        // the manager it is given.
        WebView page = find(home.getSupportFragmentManager(), CollectionFragment.class).getWebView();
        assertEquals("https://shop.example/collections/new-in", shadowOf(page).getLastLoadedUrl());

        shadowOf(page).getWebViewClient().onPageFinished(page, "https://shop.example/cart?cart-quantity=3");
        assertEquals(View.VISIBLE, shop.getView().findViewById(R.id.quantityIcon).getVisibility());
        // The count comes from the cart-quantity parameter of the finished URL.
        assertEquals("3", text(shop.getView(), R.id.quantityIconNumber));
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank"); // no count in it
        // A URL without the parameter leaves the last count showing.
        assertEquals("3", text(shop.getView(), R.id.quantityIconNumber));

        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "whatsapp://send?text=Hoodie"));
        shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, null);
        // Each getNextStartedActivity takes an intent off Robolectric's queue, so a check sees
        // only what the call just before it started.
        assertEquals("com.whatsapp", shadowOf(home).getNextStartedActivity().getPackage());
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://web.example/size"));
        shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, null);
        Intent link = shadowOf(home).getNextStartedActivity();
        // A plain https link opens as ACTION_VIEW on the same URL.
        assertEquals(Intent.ACTION_VIEW + " https://web.example/size", link.getAction() + " " + link.getDataString());
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null)); // window.open from script
        shadowOf(page).getWebChromeClient().onCreateWindow(page, false, false, null);
        // With no user gesture and no link, nothing is started, so the queue is empty.
        assertNull(shadowOf(home).getNextStartedActivity());

        shop.getView().findViewById(R.id.searchButton).performClick();
        EditText search = shop.getView().findViewById(R.id.searchEditText);
        search.setText("gold mug");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Lets the fragment transaction for the results commit before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShopSearchFragment results = find(shop.getChildFragmentManager(), ShopSearchFragment.class);
        // The space in the query is encoded as %20.
        assertEquals("https://shop.example/search?q=gold%20mug", shadowOf(results.getWebView()).getLastLoadedUrl());
        shop.getView().findViewById(R.id.basketButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BasketFragment basket = find(shop.getChildFragmentManager(), BasketFragment.class);
        assertEquals("https://shop.example/cart", shadowOf(basket.getWebView()).getLastLoadedUrl());

        // Back closes the basket and the search, then goes back in the page's history.
        home.onBackPressed();
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The idle lets both pops finish; the shop then has no child fragments.
        assertEquals(0, shop.getChildFragmentManager().getFragments().size());
        shadowOf(page).pushEntryToHistory("https://shop.example/collections/new-in"); // a link followed to a product
        shadowOf(page).pushEntryToHistory("https://shop.example/products/hoodie");
        home.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // The connection drops and comes back: the open page loads again.
        page.loadUrl("https://shop.example/products/mug");
        StandInServer.stop();
        // Idles until HomeActivity shows its reconnection view.
        AppRun.idleUntil(() -> home.findViewById(co.evrato.fancompanion.R.id.reconnection_view).getVisibility() == View.VISIBLE);
        StandInServer.start();
        // After the restart, the last load is the collection URL, not the product page loaded
        // before the stop.
        AppRun.idleUntil(() -> shadowOf(page).getLastLoadedUrl().equals("https://shop.example/collections/new-in"));
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            // Returns the first fragment of the type in that manager's list, or null; nested child
            // fragments are not searched.
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
