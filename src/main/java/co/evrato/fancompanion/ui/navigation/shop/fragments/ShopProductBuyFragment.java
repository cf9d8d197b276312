/*
 * onViewCreated reads the shared Basket once, building display rows and a running total.
 * startCheckout turns the same basket into line items and asks the shop client for a checkout. The
 * created checkout is kept in a field, and onResume asks the shop whether it has completed. The
 * field links these steps: null means nothing is pending, so onResume does nothing.
 */
package co.evrato.fancompanion.ui.navigation.shop.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.ui.navigation.shop.Basket;
import co.evrato.fancompanion.ui.navigation.shop.utils.Utils;
import co.evrato.mercury.tools.UrlTools;

import com.shopify.buy.dataprovider.Callback;
import com.shopify.buy.model.Checkout;
import com.shopify.buy.model.LineItem;
import com.shopify.buy.model.OptionValue;
import com.shopify.buy.model.ProductVariant;

import java.util.ArrayList;
import java.util.List;

/**
 * The basket: one row per added product (title, chosen options, personalisation, price), the
 * delivery, the total and the checkout button. Checkout creates a checkout of the basket's lines on
 * the shop and opens its web page, where the customer pays; back in the app, once the shop reports
 * the checkout completed, the basket empties and the thanks page shows.
 */
public class ShopProductBuyFragment extends Fragment {

    /** The line property that carries a personalisation text to the order. */
    private static final String PERSONALISATION_PROPERTY = "Personalisation";

    /**
     * Set only after the shop creates a checkout, and cleared once it reports completion.
     */
    private Checkout checkout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_buy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        List<String> rows = new ArrayList<>();
        double total = 0;
        // Each row starts at the product's minimum price; a variant whose id equals variantId
        // replaces it with its own price and appends its option values. For example, a scarf in
        // variant Red with text No. 7 shows as Scarf, Red, "No. 7", then two spaces and the
        // formatted price.
        for (Basket.BasketProduct basketProduct : Basket.getInstance().getProducts()) {
            StringBuilder row = new StringBuilder(basketProduct.product.getTitle());
            String price = basketProduct.product.getMinimumPrice();
            for (ProductVariant variant : basketProduct.product.getVariants()) {
                if (variant.getId() == basketProduct.variantId) {
                    price = variant.getPrice();
                    if (variant.getOptionValues() != null) {
                        for (OptionValue optionValue : variant.getOptionValues()) {
                            row.append(", ").append(optionValue.getValue());
                        }
                    }
                }
            }
            if (basketProduct.customizationText != null) {
                row.append(", \"").append(basketProduct.customizationText).append('"');
            }
            rows.add(row.append("  ").append(Utils.formatPrice(price)).toString());
            // Prices are text; parseDouble throws on null or non-numeric values, so each price
            // must be a plain number.
            total += Double.parseDouble(price);
        }
        String shippingCost = AppSetup.getString(AppSetup.KEY.SHOP_SHIPPING_COST);
        // Empty or null shipping counts as zero. For example, entries of 12.00 and 8.50 with
        // shipping 3.99 give a total of 24.49 before formatting.
        total += TextUtils.isEmpty(shippingCost) ? 0 : Double.parseDouble(shippingCost);
        ((ListView) view.findViewById(R.id.basket_list)).setAdapter(
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        ((TextView) view.findViewById(R.id.basket_shipping)).setText(getString(R.string.native_shop_caption,
                AppSetup.getString(AppSetup.KEY.SHOP_SHIPPING_CAPTION),
                AppSetup.getString(AppSetup.KEY.SHOP_SHIPPING_METHOD) + "  " + Utils.formatPrice(shippingCost)));
        ((TextView) view.findViewById(R.id.basket_total)).setText(getString(R.string.native_shop_caption,
                AppSetup.getString(AppSetup.KEY.SHOP_TOTAL_CAPTION), Utils.formatPrice(total)));

        TextView checkoutButton = view.findViewById(R.id.checkout_btn);
        checkoutButton.setText(AppSetup.getString(AppSetup.KEY.SHOP_CHECKOUT_BUTTON));
        checkoutButton.setOnClickListener(v -> startCheckout());
    }

    @Override
    public void onResume() {
        super.onResume();
        // No checkout pending, so there is nothing to ask about, as on the first showing of the
        // basket.
        if (checkout == null) {
            return;
        }
        RMApplication.buyClient.getCheckoutCompletionStatus(checkout, new Callback<Boolean>() {
            @Override
            public void success(Boolean completed) {
                if (completed && isAdded()) {
                    // Cleared first so a later resume does not ask about the same checkout again.
                    // The thanks page's entry has no name, so its inclusive pop back to the
                    // details entry removes it as well.
                    checkout = null;
                    Basket.getInstance().getProducts().clear();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, new ShopThanksPageFragment(), ShopThanksPageFragment.class.getSimpleName())
                            .addToBackStack(null)
                            .commit();
                }
            }

            @Override
            public void failure(Exception error) {
                // Not known yet: asked again when the basket shows next.
            }
        });
    }

    private void startCheckout() {
        // A Checkout takes its first line in its constructor. The first basket entry therefore
        // creates it, later entries add to its line list, and an empty basket leaves it null.
        Checkout newCheckout = null;
        for (Basket.BasketProduct basketProduct : Basket.getInstance().getProducts()) {
            // One line per basket entry with quantity 1, so the same variant added twice becomes
            // two lines, each carrying its own personalisation.
            LineItem lineItem = new LineItem(basketProduct.variantId, true, 1);
            if (basketProduct.customizationText != null) {
                lineItem.getProperties().put(PERSONALISATION_PROPERTY, basketProduct.customizationText);
            }
            if (newCheckout == null) {
                newCheckout = new Checkout(lineItem);
            } else {
                newCheckout.getLineItems().add(lineItem);
            }
        }
        RMApplication.buyClient.createCheckout(newCheckout, new Callback<Checkout>() {
            @Override
            public void success(Checkout created) {
                // A detached fragment has no activity to open the page from, so both the field
                // write and the launch wait for isAdded.
                if (isAdded()) {
                    checkout = created;
                    UrlTools.openUrlInternally(getActivity(), created.getWebUrl(), R.color.colorPrimary);
                }
            }

            @Override
            public void failure(Exception error) {
                if (isAdded()) {
                    Utils.showErrorDialog(getActivity(), AppSetup.getString(AppSetup.KEY.ERROR_TITLE_CHECKOUT_START_FAILED),
                            AppSetup.getString(AppSetup.KEY.ERROR_MESSAGE_CHECKOUT_START_FAILED), getString(R.string.ok), null);
                }
            }
        });
    }
}
