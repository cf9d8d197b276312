/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: array helpers.
 */
package uk.co.evrato.lvis.util;

import java.util.Arrays;

public class Misc {

    /** a followed by b, e.g. a vote's options followed by its values. */
    public static int[] concat(int[] a, int[] b) {
        int[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
