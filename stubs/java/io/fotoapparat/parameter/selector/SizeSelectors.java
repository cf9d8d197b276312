// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.parameter.selector;

import android.util.Size;

import java.util.Comparator;

public class SizeSelectors {
    public static SelectorFunction<Size> biggestSize() {
        return supported -> supported.stream()
                .max(Comparator.comparingLong(s -> (long) s.getWidth() * s.getHeight())).orElse(null);
    }
}
