package co.evrato.mercury.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height is set from code, e.g. to the height of the list that holds it.
 */
public class DynamicHeightRelativeLayout extends RelativeLayout {

    public DynamicHeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeight(int height) {
        getLayoutParams().height = height;
        requestLayout();
    }
}
