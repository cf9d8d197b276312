package co.evrato.fancompanion.ui.navigation.shop.adapters;

/**
 * A row of the shop list: the header or a product.
 */
public abstract class BaseProductAdapterItem {
}
