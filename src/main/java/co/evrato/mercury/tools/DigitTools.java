/*
 * Tests whether a string parses as a decimal int or long by trying the parse and catching its
 * failure.
 */
package co.evrato.mercury.tools;

public class DigitTools {

    /**
     * False for null and for anything Integer.parseInt rejects.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Works like isInteger but with the long range, so "3000000000" passes here and fails there.
     */
    public static boolean isLong(String s) {
        try {
            Long.parseLong(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
