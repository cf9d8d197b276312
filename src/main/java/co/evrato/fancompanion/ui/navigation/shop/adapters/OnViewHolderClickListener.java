/*
 * Callback for a tapped list row, given the tapped view and its adapter position.
 */
package co.evrato.fancompanion.ui.navigation.shop.adapters;

import android.view.View;

public interface OnViewHolderClickListener {

    void onClick(View view, int position);
}
