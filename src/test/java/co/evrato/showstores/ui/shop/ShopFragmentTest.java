package co.evrato.showstores.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import co.evrato.showstores.IShopActivity;
import co.evrato.showstores.IShopListener;
import co.evrato.showstores.R;
import co.evrato.showstores.api.ShopSettings;
import co.evrato.showstores.model.ShopTab;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {

    public static class ShopHostActivity extends AppCompatActivity implements IShopActivity {
        @Override
        public void setShopListener(IShopListener shopListener) {
        }
    }

    @Test
    public void cartBadgeFollowsTheQuantityInAPageUrl() {
        ShopSettings.getInstance().init(Collections.singletonList(
                new ShopTab("New in", "https://shop.example/collections/new", "#E91E63")),
                "https://shop.example/cart", "ShowApp", "https://shop.example/search?q=");
        ShopHostActivity activity = Robolectric.setupActivity(ShopHostActivity.class);
        ShopFragment shop = ShopFragment.newInstance(0);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        CollectionFragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CollectionFragment) page = (CollectionFragment) f;
        }
        WebView webView = page.getWebView();
        assertEquals("https://shop.example/collections/new", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://shop.example/cart?cart-quantity=3");
        View badge = shop.getView().findViewById(R.id.quantityIcon);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", ((TextView) shop.getView().findViewById(R.id.quantityIconNumber)).getText().toString());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://shop.example/cart?cart-quantity=0");
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }
}
