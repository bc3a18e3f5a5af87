/*
 * Shared fourteen-digit timestamp format, year through seconds with no separators, fixed to
 * Locale.US.
 */
package net.cynefen.ares.framework.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {

    public static DateFormat DateFormatYYMMDDHHMMSS = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
}
