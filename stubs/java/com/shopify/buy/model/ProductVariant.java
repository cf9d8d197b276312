// Stand-in for the Shopify Mobile Buy SDK 2.x ProductVariant model.
package com.shopify.buy.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductVariant {

    private Long id;
    private String price;
    private boolean available;
    @SerializedName("option_values")
    private List<OptionValue> optionValues;

    public Long getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public boolean isAvailable() {
        return available;
    }

    public List<OptionValue> getOptionValues() {
        return optionValues;
    }
}
