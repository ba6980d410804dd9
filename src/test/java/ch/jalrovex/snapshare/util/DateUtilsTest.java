package ch.jalrovex.snapshare.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void summerAndWinterDatesShowTheirOwnLocalTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Zurich"));
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Zurich"));
        try {
            // a UTC time is kept as a date whose local fields read that time
            SimpleDateFormat utc = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            assertEquals("15.07.2026 / 12:00h", DateUtils.formatForDisplay(utc.parse("15.07.2026 10:00")));
            assertEquals("15.01.2026 / 11:00h", DateUtils.formatForDisplay(utc.parse("15.01.2026 10:00")));
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }
}
