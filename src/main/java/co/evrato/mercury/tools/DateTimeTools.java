package co.evrato.mercury.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeTools {

    /**
     * A time in seconds since the epoch as local date and time, e.g. "24.12.2018 20:15".
     */
    public static String getFormattedDate(long seconds) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /**
     * A count of seconds as H:mm:ss, e.g. 3725 gives "1:02:05".
     */
    public static String convertSecondsToHMmSs(long seconds) {
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
