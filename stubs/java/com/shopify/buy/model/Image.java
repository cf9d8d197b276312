// Stand-in for the Shopify Mobile Buy SDK 2.x Image model.
package com.shopify.buy.model;

public class Image {

    private String src;

    public String getSrc() {
        return src;
    }
}
