package us.renmeto.util;

import java.text.DateFormat;
import java.util.Date;

public final class DateFormatter {
    /**
     * The date of a time in milliseconds, in the default locale's medium style.
     */
    public static String formatDate(long time) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(time));
    }
}
