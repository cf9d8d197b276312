package co.evrato.fancompanion.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * An image view that cross-fades from the image it shows to each newly loaded one. A new load
 * replaces one still in progress.
 */
public class AnimateReplacingImageView extends ImageView {

    private static final int FADE_MILLIS = 300;

    // Held here because Picasso keeps only a weak reference to its target.
    private final Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Drawable current = getDrawable();
            if (current instanceof TransitionDrawable) {
                current = ((TransitionDrawable) current).getDrawable(1);
            }
            TransitionDrawable fade = new TransitionDrawable(new Drawable[]{
                    current != null ? current : new ColorDrawable(Color.TRANSPARENT),
                    new BitmapDrawable(getResources(), bitmap)});
            fade.setCrossFadeEnabled(true);
            setImageDrawable(fade);
            fade.startTransition(FADE_MILLIS);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public AnimateReplacingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(String url) {
        Picasso.with(getContext()).load(url).into(target);
    }
}
