package co.evrato.mercury.config;

/**
 * Compares dotted versions such as "3.0.1686" part by part as numbers; missing or empty parts
 * count as 0, so an unset ("") minimum or recommended version asks for nothing.
 */
public class UpdateChecker {

    public enum UpdateStatus {
        UP_TO_DATE, SHOULD_UPDATE, MUST_UPDATE
    }

    public static UpdateStatus checkForUpdate(String current, String min, String recommended) {
        if (compare(current, min) < 0) {
            return UpdateStatus.MUST_UPDATE;
        }
        return compare(current, recommended) < 0 ? UpdateStatus.SHOULD_UPDATE : UpdateStatus.UP_TO_DATE;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        return i < parts.length && !parts[i].isEmpty() ? Long.parseLong(parts[i]) : 0;
    }
}
