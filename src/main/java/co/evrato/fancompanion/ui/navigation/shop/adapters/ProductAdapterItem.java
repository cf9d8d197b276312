/*
 * A product row of the shop list; ShopFragment casts rows back to reach the product.
 */
package co.evrato.fancompanion.ui.navigation.shop.adapters;

import com.shopify.buy.model.Product;

public class ProductAdapterItem extends BaseProductAdapterItem {

    public final Product product;

    public ProductAdapterItem(Product product) {
        this.product = product;
    }
}
