package co.evrato.fancompanion.ui.navigation.shop.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.navigation.shop.Basket;
import co.evrato.fancompanion.ui.navigation.shop.utils.Utils;

import com.shopify.buy.model.OptionValue;
import com.shopify.buy.model.ProductVariant;

import java.util.ArrayList;
import java.util.List;

/**
 * The basket: one row per added product (title, chosen options, personalisation, price), the total
 * and the checkout button, which empties the basket and shows the thanks page.
 */
public class ShopProductBuyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_buy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        List<String> rows = new ArrayList<>();
        double total = 0;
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
            total += Double.parseDouble(price);
        }
        ((ListView) view.findViewById(R.id.basket_list)).setAdapter(
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        ((TextView) view.findViewById(R.id.basket_total)).setText(
                getString(R.string.native_shop_total, Utils.formatPrice(total)));

        view.findViewById(R.id.checkout_btn).setOnClickListener(v -> {
            Basket.getInstance().getProducts().clear();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ShopThanksPageFragment(), ShopThanksPageFragment.class.getSimpleName())
                    .addToBackStack(null)
                    .commit();
        });
    }
}
