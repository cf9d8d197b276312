package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.view.View;

import co.evrato.fancompanion.model.GridCell;

/**
 * The loading row at the end of the grid while the next page loads.
 */
public class ProgressViewHolder extends GridViewHolder {

    ProgressViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(GridCell cell, int position) {
    }
}
