// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.parameter.selector;

import java.util.Comparator;

public class SensorSensitivitySelectors {
    public static SelectorFunction<Integer> highestSensorSensitivity() {
        return supported -> supported.stream().max(Comparator.naturalOrder()).orElse(null);
    }
}
