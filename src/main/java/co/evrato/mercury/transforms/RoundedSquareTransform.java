/*
 * Draws the centre square of the source through a shader onto a new square bitmap, clipped to a
 * rounded rectangle.
 */
package co.evrato.mercury.transforms;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops the image to its centre square and rounds the corners.
 */
public class RoundedSquareTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // The side of the square is the shorter edge of the source.
        int size = Math.min(source.getWidth(), source.getHeight());
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix centre = new Matrix();
        // For a 200x100 source, size is 100 and the shift is (-50, 0), so source columns 50 to 150
        // land on 0 to 100.
        centre.setTranslate((size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f);
        shader.setLocalMatrix(centre);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The corner radius is one eighth of the side, for example 12.5 for a side of 100.
        float radius = size / 8f;
        new Canvas(output).drawRoundRect(0, 0, size, size, radius, radius, paint);
        // Picasso requires the source to be recycled when a transform returns a different bitmap.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache keys, so it must change if the drawing changes.
        return "roundedSquare";
    }
}
