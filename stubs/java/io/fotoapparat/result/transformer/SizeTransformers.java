// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.result.transformer;

import android.util.Size;

import java.util.function.Function;

public class SizeTransformers {
    public static Function<Size, Size> scaled(float factor) {
        return size -> new Size(Math.round(size.getWidth() * factor), Math.round(size.getHeight() * factor));
    }
}
