// Stand-in for the Shopify Mobile Buy SDK 2.x LineItem model: one line of a checkout, a variant's
// id and quantity with its custom properties, in the checkout API's JSON names.
package com.shopify.buy.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class LineItem {

    @SerializedName("variant_id")
    private Long variantId;
    @SerializedName("requires_shipping")
    private boolean requiresShipping;
    private long quantity;
    private Map<String, String> properties;

    public LineItem(Long variantId, boolean requiresShipping, long quantity) {
        this.variantId = variantId;
        this.requiresShipping = requiresShipping;
        this.quantity = quantity;
    }

    /** Custom properties of the line, such as a personalisation, shown with the order. */
    public Map<String, String> getProperties() {
        if (properties == null) {
            properties = new HashMap<>();
        }
        return properties;
    }
}
