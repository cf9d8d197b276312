// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.parameter.selector;

import android.util.Size;

import java.util.stream.Collectors;

public class AspectRatioSelectors {
    /** Passes on only the sizes of the standard 4:3 ratio. */
    public static SelectorFunction<Size> standardRatio(SelectorFunction<Size> selector) {
        return supported -> selector.select(supported.stream()
                .filter(s -> s.getWidth() * 3 == s.getHeight() * 4).collect(Collectors.toList()));
    }
}
