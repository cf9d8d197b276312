// Stand-in for the Shopify Mobile Buy SDK 2.x OptionValue model: one option of a variant, e.g.
// {"option_id": 7, "name": "Size", "value": "M"}.
package com.shopify.buy.model;

import com.google.gson.annotations.SerializedName;

public class OptionValue {

    @SerializedName("option_id")
    private Long optionId;
    private String name;
    private String value;

    public Long getOptionId() {
        return optionId;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
