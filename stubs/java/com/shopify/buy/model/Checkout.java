// Stand-in for the Shopify Mobile Buy SDK 2.x Checkout model: the lines sent to the shop and what
// the shop answers for them, its token and the web page where the customer pays.
package com.shopify.buy.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Checkout {

    private String token;
    @SerializedName("web_url")
    private String webUrl;
    @SerializedName("line_items")
    private List<LineItem> lineItems;

    public Checkout(LineItem lineItem) {
        lineItems = new ArrayList<>();
        lineItems.add(lineItem);
    }

    public String getToken() {
        return token;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public List<LineItem> getLineItems() {
        return lineItems;
    }
}
