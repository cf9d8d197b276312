// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.photo;

import android.graphics.Bitmap;

public class BitmapPhoto {

    public final Bitmap bitmap;
    /** Clockwise rotation of the sensor against the device's natural orientation. */
    public final int rotationDegrees;

    public BitmapPhoto(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }
}
