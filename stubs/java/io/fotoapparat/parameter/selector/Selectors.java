// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.parameter.selector;

public class Selectors {

    @SafeVarargs
    public static <T> SelectorFunction<T> firstAvailable(SelectorFunction<T>... selectors) {
        return supported -> {
            for (SelectorFunction<T> selector : selectors) {
                T value = selector.select(supported);
                if (value != null) {
                    return value;
                }
            }
            return null;
        };
    }

    static <T> SelectorFunction<T> single(T value) {
        return supported -> supported.contains(value) ? value : null;
    }
}
