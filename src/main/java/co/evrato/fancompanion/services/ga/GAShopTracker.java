/*
 * A Google Analytics tracker with extra category and action text for shop screens. Building one
 * runs the base constructor, which sets up the tracker and sends a screen view.
 */
package co.evrato.fancompanion.services.ga;

import android.content.Context;

public class GAShopTracker extends GoogleAnalyticsTracker {

    public GAShopTracker(Context context, String trackingId) {
        super(context, trackingId);
    }

    /**
     * Values passed as the action argument of trackEvent.
     */
    public static class Action {
        public static String VIEW = "View";
        public static String CLICK = "Click";
    }

    /**
     * Values passed as the category argument of trackEvent.
     */
    public static class Category {
        public static String PRODUCT = "Product";
        public static String SHOP = "Shop";
        public static String PRODUCT_INFO = "Product info";
        public static String SIZE_GUIDE = "Size Guide";
        public static String DELIVERY_AND_RETURNS = "Delivery and Returns";
        public static String BUY_NOW = "Buy Now";
        public static String PAY_WITH_CARD = "Pay with Card";
    }
}
