package co.evrato.mercury.tools;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

public class BitmapTools {

    /**
     * Shows the view's image, now or later loaded, in greyscale.
     */
    public static void makeImageBlackWhite(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
