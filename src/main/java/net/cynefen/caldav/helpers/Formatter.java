/*
 * Converts epoch seconds to date-times in the device's default zone and back, and formats them as
 * day codes, dates and times.
 */
package net.cynefen.caldav.helpers;

import android.content.Context;
import android.text.format.DateFormat;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Date and time texts and conversions between seconds and Joda date-times (in the device's zone).
 */
public class Formatter {
    private static final String DAYCODE_PATTERN = "YYYYMMdd";

    public static String getDayCodeFromTS(long ts) {
        // Gives an 8-digit day code for the date in the device's zone.
        return getDateTimeFromTS(ts).toString(DAYCODE_PATTERN);
    }

    public static long seconds(DateTime dateTime) {
        // Integer division drops the milliseconds.
        return dateTime.getMillis() / 1000L;
    }

    public static DateTime getDateTimeFromTS(long ts) {
        return new DateTime(ts * 1000L, DateTimeZone.getDefault());
    }

    public static String getFullDate(Context context, DateTime dateTime) {
        return dateTime.toString("d MMMM YYYY");
    }

    public static String getDate(Context context, DateTime dateTime) {
        return dateTime.toString("d MMM YYYY (EEE)");
    }

    public static String getTime(Context context, DateTime dateTime) {
        // The 12/24-hour choice follows the device, not Config.
        return dateTime.toString(DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a");
    }
}
