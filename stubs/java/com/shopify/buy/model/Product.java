// Stand-in for the Shopify Mobile Buy SDK 2.x Product model, read from the storefront's
// products.json shape (snake_case names, tags as one comma-separated string).
package com.shopify.buy.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Product {

    private String title;
    @SerializedName("body_html")
    private String bodyHtml;
    @SerializedName("published_at")
    private String publishedAt;
    private String tags;
    private List<Image> images;
    private List<ProductVariant> variants;

    public static Product fromJson(String json) {
        return new Gson().fromJson(json, Product.class);
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    public String getTitle() {
        return title;
    }

    public String getBodyHtml() {
        return bodyHtml;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<ProductVariant> getVariants() {
        return variants;
    }

    /** Null when published_at is missing or not an ISO 8601 time such as 2019-06-03T11:40:06+01:00. */
    public Date getPublishedAtDate() {
        try {
            return publishedAt == null ? null
                    : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(publishedAt);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The tags in their listed order, without the spaces around them. */
    public Set<String> getTags() {
        Set<String> set = new LinkedHashSet<>();
        if (tags != null) {
            for (String tag : tags.split(",")) {
                if (!tag.trim().isEmpty()) {
                    set.add(tag.trim());
                }
            }
        }
        return set;
    }

    /** Available while any variant is. */
    public boolean isAvailable() {
        if (variants != null) {
            for (ProductVariant variant : variants) {
                if (variant.isAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The lowest variant price as listed, or null without variants. */
    public String getMinimumPrice() {
        String minimum = null;
        if (variants != null) {
            for (ProductVariant variant : variants) {
                if (minimum == null || Double.parseDouble(variant.getPrice()) < Double.parseDouble(minimum)) {
                    minimum = variant.getPrice();
                }
            }
        }
        return minimum;
    }
}
