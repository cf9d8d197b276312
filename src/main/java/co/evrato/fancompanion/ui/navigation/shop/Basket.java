package co.evrato.fancompanion.ui.navigation.shop;

import com.shopify.buy.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The native shop's basket, shared by its screens: what was added on product pages, in order, until
 * checkout empties it.
 */
public class Basket {

    private static final Basket INSTANCE = new Basket();

    private final List<BasketProduct> products = new ArrayList<>();

    public static Basket getInstance() {
        return INSTANCE;
    }

    public List<BasketProduct> getProducts() {
        return products;
    }

    /**
     * One added product: the chosen variant (-1 for none), the option id passed by the variant
     * picker (-1 for none) and the personalisation text (null for none).
     */
    public static class BasketProduct {

        public final Product product;
        public final long variantId;
        public final long optionValueId;
        public final String customizationText;

        public BasketProduct(Product product, long variantId, long optionValueId, String customizationText) {
            this.product = product;
            this.variantId = variantId;
            this.optionValueId = optionValueId;
            this.customizationText = customizationText;
        }
    }
}
