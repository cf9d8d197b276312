/*
 * Robolectric tests of the native shop the Shop tab shows: the product list, product pages, the
 * size and personalisation dialogs, the basket, and checkout through the shop host on
 * StandInServer. The first test is one long path whose steps depend on each other. The hoodie and
 * mug it buys fill the basket that is checked out, Back is tried against the stack of pages those
 * steps left in R.id.container, and the Basket singleton must be empty after paying. The helpers
 * read the top page as the container's last child, so most clicks are followed by idling the main
 * looper before that read. The second test gives ShopAdapter products of its own.
 */
package co.evrato.fancompanion.ui.navigation.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.shop.adapters.AdapterHeaderItem;
import co.evrato.fancompanion.ui.navigation.shop.adapters.BaseProductAdapterItem;
import co.evrato.fancompanion.ui.navigation.shop.adapters.ProductAdapterItem;
import co.evrato.fancompanion.ui.navigation.shop.adapters.ShopAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.shopify.buy.model.Product;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/** The stand-in settings configure a Shopify shop, so the Shop tab shows the native shop. */
@RunWith(RobolectricTestRunner.class)
public class NativeShopTest {

    /**
     * The shop's host on the server; its admin endpoints and checkout pages are addressed under
     * this prefix.
     */
    private static final String SHOP = "https://shop.example";

    @Test
    public void listDetailsVariantPersonalisationBasketCheckoutBackAndOutOfStock() throws Exception {
        // The ActivityController is kept so the test can later pause, stop, restart and resume the
        // activity when coming back from checkout.
        ActivityController<HomeActivity> shown = AppRun.startHome(new Intent());
        HomeActivity home = shown.get();
        AppRun.openTab(home, "Shop");
        RecyclerView list = home.findViewById(R.id.shop_list);
        // Waits until there is more than the intro row, so that the products have arrived.
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() > 1);
        assertEquals(4, list.getAdapter().getItemCount()); // the intro and three products: the expired poster is dropped
        List<String> texts = AppRun.texts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("Official The Big Stage merchandise", "Big Stage Hoodie", "£35",
                "Offer ends in", "Golden Buzzer Mug", "£12.50")));
        // A countdown of 21 hours plus some minutes and seconds; only the hour is fixed, because
        // the minutes and seconds change as the test runs.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("21:\\d\\d:\\d\\d")));

        // Position 1 is the hoodie; open clicks its root layout, runs the looper and returns the
        // page pushed on top.
        View hoodie = open(home, list, 1);
        assertEquals("Big Stage Hoodie", text(hoodie, R.id.item_name));
        // The hoodie's image pager has two pages.
        assertEquals(2, ((ViewPager) hoodie.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertTrue(text(hoodie, R.id.item_time_left).matches("21:\\d\\d:\\d\\d"));
        hoodie.findViewById(R.id.info_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The info layout pushes a WebView page whose HTML, loaded with loadDataWithBaseURL, holds
        // the product description.
        WebView info = (WebView) top(home);
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("Heavyweight cotton hoodie"));

        hoodie.findViewById(R.id.buy_now_btn).performClick();
        // The size picker is a dialog; the out-of-stock size is still listed, with a note.
        View sizes = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(List.of("Choose a size", "S", "M", "XL - out of stock"), AppRun.texts(sizes));
        // row finds the option's label and clicks its parent row. Choosing M adds the hoodie and
        // shows the basket, whose rows are the String.valueOf of each adapter item.
        row(sizes, "M").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Big Stage Hoodie, M  £35"), rows(home));

        View mug = open(home, list, 2);
        // The mug's buy button reads Personalise, and its click opens a name dialog instead of a
        // size picker.
        assertEquals("Personalise", text(mug, R.id.buy_now_btn));
        mug.findViewById(R.id.buy_now_btn).performClick();
        Dialog personalise = ShadowDialog.getLatestDialog();
        EditText name = personalise.findViewById(R.id.text_field);
        // A name with a hyphen is rejected as it is typed: the field ends up empty and a toast
        // gives the rule.
        name.setText("Ann-Marie");
        assertEquals("", name.getText().toString());
        assertEquals("Please enter a name of up to 11 letters or digits.", ShadowToast.getTextOfLatestToast());
        // Thirteen characters, "AnnaBelle2024", are cut to the first eleven, "AnnaBelle20", as the
        // preview shows.
        name.setText("AnnaBelle2024");
        // The first add_btn click fills the preview; the second one, below, adds the mug to the
        // basket.
        personalise.findViewById(R.id.add_btn).performClick();
        assertEquals("AnnaBelle20", text(personalise.getWindow().getDecorView(), R.id.preview_name));
        personalise.findViewById(R.id.add_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Big Stage Hoodie, M  £35", "Golden Buzzer Mug, Default, \"AnnaBelle20\"  £12.50"), rows(home));
        View basket = top(home);
        texts = AppRun.texts(basket);
        // The total is £35 for the hoodie plus £12.50 for the mug plus £3.95 delivery, £51.45 in
        // all. These are the last three texts of the basket page.
        assertEquals(List.of("Delivery: Standard delivery (3-5 working days)  £3.95", "Total: £51.45", "Checkout"),
                texts.subList(texts.size() - 3, texts.size()));

        // A checkout that can't start leaves the basket as it was.
        StandInServer.admin("POST", SHOP + "/admin/shop/fail", null);
        // With the shop set to fail, checkout shows an error dialog; the wait is for any dialog
        // newer than the personalise one.
        basket.findViewById(R.id.checkout_btn).performClick();
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != personalise);
        View failed = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(List.of("Checkout unavailable", "We couldn't start the checkout. Please try again.", "OK"), AppRun.texts(failed));
        failed.findViewById(R.id.button).performClick();
        // The shop is reset so the next checkout succeeds, and the failed attempt must have left
        // both items in the basket.
        StandInServer.admin("POST", SHOP + "/admin/shop", null);
        assertEquals(2, Basket.getInstance().getProducts().size());

        // Checkout opens the shop's web checkout; paid there, the app shows the thanks page on return.
        basket.findViewById(R.id.checkout_btn).performClick();
        Intent[] opened = {null};
        // Checkout is asynchronous, so the test polls until an activity is started; its data is
        // the web checkout URL.
        AppRun.idleUntil(() -> (opened[0] = shadowOf(home).getNextStartedActivity()) != null);
        String page = opened[0].getDataString();
        assertTrue(page, page.startsWith(SHOP + "/checkouts/"));
        // The test marks the checkout paid itself, by POSTing to the page URL with /pay appended,
        // and expects a 200.
        HttpURLConnection pay = (HttpURLConnection) new URL(page + "/pay").openConnection();
        pay.setRequestMethod("POST");
        assertEquals(200, pay.getResponseCode());
        // Cycles the activity through pause, stop, restart and resume, as when the user comes back
        // from the browser. After that, a fragment tagged ShopThanksPageFragment must appear.
        shown.pause().stop().restart().resume();
        AppRun.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("ShopThanksPageFragment") != null);
        // The server's last checkout must be the one opened: its token ends the page URL, and it
        // has a completed_at.
        JsonArray checkouts = StandInServer.admin("GET", SHOP + "/admin/checkouts", null).getAsJsonArray("checkouts");
        JsonObject order = checkouts.get(checkouts.size() - 1).getAsJsonObject();
        assertTrue(order.toString(), page.endsWith(order.get("token").getAsString()) && !order.get("completed_at").isJsonNull());
        // The order's line items are the hoodie's variant 102 and the mug's variant 201, with the
        // mug's name under the Personalisation property.
        assertEquals("[{\"variant_id\":102,\"requires_shipping\":true,\"quantity\":1,\"title\":\"Big Stage Hoodie\",\"price\":\"35.00\"},"
                + "{\"variant_id\":201,\"requires_shipping\":true,\"quantity\":1,\"properties\":{\"Personalisation\":\"AnnaBelle20\"},"
                + "\"title\":\"Golden Buzzer Mug\",\"price\":\"12.50\"}]", order.get("line_items").toString());
        // Paying empties the Basket singleton as well.
        assertTrue(Basket.getInstance().getProducts().isEmpty());

        // Back stays on the thanks page; after it, Back goes back one shop page (the hoodie's basket to its info).
        View thanks = top(home);
        // Back while the thanks page is on top leaves that same view on top.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(home) == thanks);
        thanks.findViewById(R.id.continue_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Compared by identity with the info WebView saved earlier, so this must be the very same
        // page, not a new one.
        assertTrue(top(home) == info);

        // Scrolls so that position 3 has a view holder; findViewHolderForAdapterPosition returns
        // null for positions that are not laid out.
        list.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        View programme = open(home, list, 3);
        programme.findViewById(R.id.buy_now_btn).performClick();
        View error = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Buying the out-of-stock programme shows this dialog, and dismissing it also takes the
        // programme page off the top.
        assertEquals("Sorry, this product is out of stock.", text(error, R.id.text));
        error.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(top(home) == programme);
    }

    @Test
    public void aProductWhoseCountdownEndedLeavesTheListAfterItsLayout() {
        HomeActivity home = AppRun.startHome(new Intent()).get();
        AppRun.openTab(home, "Shop");
        RecyclerView list = home.findViewById(R.id.shop_list);
        // A header and two products tagged "2hrs". The Scarf was published long ago, so its
        // countdown has ended; the Cap's publish time is far in the future.
        List<BaseProductAdapterItem> items = new ArrayList<>(List.of(new AdapterHeaderItem(),
                new ProductAdapterItem(Product.fromJson("{\"title\": \"Scarf\", \"published_at\": \"2019-06-03T11:40:06+01:00\", \"tags\": \"2hrs\", \"variants\": []}")),
                new ProductAdapterItem(Product.fromJson("{\"title\": \"Cap\", \"published_at\": \"2099-06-03T11:40:06+01:00\", \"tags\": \"2hrs\", \"variants\": []}"))));
        // The adapter is swapped in directly, so the test alone decides the items.
        list.setAdapter(new ShopAdapter(items));
        shadowOf(Looper.getMainLooper()).idle();
        // After one layout pass the list's texts begin with the header's, then Close, then Cap
        // with no Scarf, and only two children remain.
        assertEquals(List.of("Official The Big Stage merchandise", "Close", "Cap"), AppRun.texts(list).subList(0, 3));
        assertEquals(2, list.getChildCount());
    }

    private static View open(HomeActivity home, RecyclerView list, int position) {
        // Throws a NullPointerException if the position has no view holder, which is why position
        // 3 is scrolled into view first.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.root_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return top(home);
    }

    private static View top(HomeActivity home) {
        ViewGroup container = home.findViewById(R.id.container);
        // Shop pages are stacked as children of container; the last child is the one shown on top.
        return container.getChildAt(container.getChildCount() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The picker's row of that option. */
    private static View row(View view, String option) {
        // A depth-first search: a match is an option_label TextView with exactly that text, and
        // the row returned is its parent. It returns null if nothing matches.
        if (view.getId() == R.id.option_label && ((TextView) view).getText().toString().equals(option)) return (View) view.getParent();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = row(((ViewGroup) view).getChildAt(i), option);
            if (row != null) return row;
        }
        return null;
    }

    private static List<String> rows(HomeActivity home) {
        ListView basket = top(home).findViewById(R.id.basket_list);
        List<String> rows = new ArrayList<>();
        // Reads the adapter rather than the visible views, so rows that are off screen count too.
        for (int i = 0; i < basket.getAdapter().getCount(); i++) rows.add(String.valueOf(basket.getAdapter().getItem(i)));
        return rows;
    }
}
