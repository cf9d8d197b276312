// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.result;

import android.graphics.Bitmap;
import android.util.Size;

import io.fotoapparat.photo.BitmapPhoto;

import java.util.function.Function;

/** A picture taken at the sensor's photo size, in one colour. */
public class PhotoResult {

    private final Size size;
    private final int colour;
    private final int rotationDegrees;

    public PhotoResult(Size size, int colour, int rotationDegrees) {
        this.size = size;
        this.colour = colour;
        this.rotationDegrees = rotationDegrees;
    }

    public PendingResult<BitmapPhoto> toBitmap(Function<Size, Size> sizeTransformer) {
        Size target = sizeTransformer.apply(size);
        Bitmap bitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return new PendingResult<>(new BitmapPhoto(bitmap, rotationDegrees));
    }
}
