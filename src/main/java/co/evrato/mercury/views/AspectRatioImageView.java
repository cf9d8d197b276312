package co.evrato.mercury.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The aspect ratio image view used for tiles and video shutters; it sizes like
 * {@link SimpleAspectRatioImageView}.
 */
public class AspectRatioImageView extends SimpleAspectRatioImageView {

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
