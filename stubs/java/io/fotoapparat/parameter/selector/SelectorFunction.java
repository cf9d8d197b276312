// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.parameter.selector;

import java.util.Collection;

/** Picks one of the values that a camera supports, or null when none fits. */
public interface SelectorFunction<T> {
    T select(Collection<T> supported);
}
