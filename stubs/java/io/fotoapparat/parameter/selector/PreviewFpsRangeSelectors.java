// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.parameter.selector;

import android.util.Range;

import java.util.Comparator;

public class PreviewFpsRangeSelectors {
    /** The range with the highest top rate; of those, the one with the highest bottom rate. */
    public static SelectorFunction<Range<Integer>> rangeWithHighestFps() {
        return supported -> supported.stream()
                .max(Comparator.<Range<Integer>>comparingInt(Range::getUpper).thenComparingInt(Range::getLower))
                .orElse(null);
    }
}
