/*
 * Stand-in for com.tencent.mars.xlog.Log (Tencent Mars xlog, not served on Maven Central).
 * Keeps the members the app calls. Messages are formatted printf-style (String.format with the
 * given arguments; arguments without a matching %s are dropped as String.format does) and written
 * through android.util.Log, and to the appender set with setLogImp (the Xlog stand-in, which
 * writes the day's log file).
 */
package com.tencent.mars.xlog;

import android.os.Build;

import java.util.IllegalFormatException;

public class Log {

    public interface LogImp {
        void log(int level, String tag, String message);

        void appenderClose();

        void appenderFlush();
    }

    private static LogImp logImp;
    private static boolean consoleLogOpen = true;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    /**
     * Whether messages still go to android.util.Log once an appender is set.
     */
    public static void setConsoleLogOpen(boolean isOpen) {
        consoleLogOpen = isOpen;
    }

    public static void appenderClose() {
        if (logImp != null) {
            logImp.appenderClose();
        }
    }

    public static void appenderFlush() {
        if (logImp != null) {
            logImp.appenderFlush();
        }
    }

    public static void v(String tag, String format, Object... args) {
        write(android.util.Log.VERBOSE, Xlog.LEVEL_VERBOSE, tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        write(android.util.Log.DEBUG, Xlog.LEVEL_DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        write(android.util.Log.INFO, Xlog.LEVEL_INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        write(android.util.Log.WARN, Xlog.LEVEL_WARNING, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        write(android.util.Log.ERROR, Xlog.LEVEL_ERROR, tag, format, args);
    }

    private static void write(int priority, int level, String tag, String format, Object[] args) {
        String message = format(format, args);
        if (logImp == null || consoleLogOpen) {
            android.util.Log.println(priority, String.valueOf(tag), message);
        }
        if (logImp != null) {
            logImp.log(level, tag, message);
        }
    }

    private static String format(String format, Object[] args) {
        if (format == null) {
            format = "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            StringBuilder builder = new StringBuilder(format);
            for (Object arg : args) {
                builder.append(' ').append(arg);
            }
            return builder.toString();
        }
    }

    public static String getSysInfo() {
        return "VERSION.RELEASE:[" + Build.VERSION.RELEASE + "] VERSION.CODENAME:[" + Build.VERSION.CODENAME
                + "] VERSION.INCREMENTAL:[" + Build.VERSION.INCREMENTAL + "] BOARD:[" + Build.BOARD
                + "] DEVICE:[" + Build.DEVICE + "] DISPLAY:[" + Build.DISPLAY + "] FINGERPRINT:[" + Build.FINGERPRINT
                + "] HOST:[" + Build.HOST + "] MANUFACTURER:[" + Build.MANUFACTURER + "] MODEL:[" + Build.MODEL
                + "] PRODUCT:[" + Build.PRODUCT + "] TAGS:[" + Build.TAGS + "] TYPE:[" + Build.TYPE + "] USER:[" + Build.USER + "]";
    }
}
