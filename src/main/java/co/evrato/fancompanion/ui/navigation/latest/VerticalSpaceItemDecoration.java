/*
 * Adds a fixed bottom gap, in pixels, below every item of a RecyclerView it decorates.
 */
package co.evrato.fancompanion.ui.navigation.latest;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration
{
    private final int bottomSpacing;

    public VerticalSpaceItemDecoration(int bottomSpacing)
    {
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Only the bottom offset is set, and the last item gets the gap too.
        outRect.bottom = bottomSpacing;
    }
}
