/*
 * Two view animations. One is a fade that also switches visibility. The other is an Animation
 * subclass that grows or shrinks a view by rewriting its layout height on each frame.
 */
package co.evrato.mercury.tools;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimationTools {

    /**
     * Fades the view in (made VISIBLE first) or out (made GONE at the end).
     */
    public static void changeVisibilityWithAlpha(final View view, boolean visible) {
        if (visible) {
            // Resetting alpha to 0 only when the view is hidden keeps an already visible view from
            // flashing out before it fades in.
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1f);
        } else {
            view.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // The view is made GONE only after the fade ends, so it keeps its space and
                    // stays drawn while fading.
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Animates the view's layout height from startHeight to targetHeight.
     */
    public static class ResizeAnimation extends Animation {

        private final View view;
        private final int targetHeight;
        private final int startHeight;

        public ResizeAnimation(View view, int targetHeight, int startHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.startHeight = startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // For example, with start 100 and target 300, an interpolatedTime of 0.25 gives a
            // height of 150; the int cast truncates any fraction.
            view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            // Declares that this animation changes the view's bounds.
            return true;
        }
    }
}
