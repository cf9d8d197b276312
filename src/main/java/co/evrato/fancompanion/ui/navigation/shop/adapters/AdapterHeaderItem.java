package co.evrato.fancompanion.ui.navigation.shop.adapters;

/**
 * The intro row at the top of the shop list.
 */
public class AdapterHeaderItem extends BaseProductAdapterItem {
}
