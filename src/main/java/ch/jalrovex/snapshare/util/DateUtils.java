package ch.jalrovex.snapshare.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateUtils {

    public static Date toUtc(final Date date) {
        // Shifts by the default zone's offset at the given date, so summer and winter dates each
        // get their own. At +1h this subtracts 3,600,000 ms.
        return new DateTime(date.getTime() - DateTimeZone.getDefault().getOffsetFromLocal(date.getTime())).toDate();
    }

    public static Date toLocal(final Date date) {
        return new DateTime(date.getTime() + DateTimeZone.getDefault().getOffset(date.getTime())).toDate();
    }

    public static String formatForDisplay(final Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy / HH:mm'h'", Locale.getDefault());
        // Expects a UTC date and shifts it to local time before formatting as day.month.year /
        // hour:minute followed by "h".
        return sdf.format(DateUtils.toLocal(date));
    }
}
