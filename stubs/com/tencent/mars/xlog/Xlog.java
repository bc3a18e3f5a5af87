/*
 * Stand-in for com.tencent.mars.xlog.Xlog (Tencent Mars xlog's native appender, not served on
 * Maven Central). open() names the log folder, level and file prefix; the appender then writes
 * each message at or above the level as a line of plain text to <logDir>/<prefix>_yyyyMMdd.xlog.
 * Unlike the native appender it does not compress or encrypt (the public key is ignored) and
 * keeps no cache: each line is written straight to the file, so the cache folder is only made.
 */
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements Log.LogImp {

    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;

    private static final String[] LEVEL_NAMES = {"V", "D", "I", "W", "E"};

    private static int level = LEVEL_INFO;
    private static String logDir;
    private static String namePrefix = "log";

    public static void open(boolean isLoadLib, int logLevel, int mode, String cacheDir, String logDirPath,
                            String nameprefix, String pubkey) {
        level = logLevel;
        logDir = logDirPath;
        namePrefix = nameprefix;
        new File(cacheDir).mkdirs();
        new File(logDirPath).mkdirs();
    }

    @Override
    public synchronized void log(int logLevel, String tag, String message) {
        if (logLevel < level || logDir == null) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        File file = new File(logDir, namePrefix + "_" + day + ".xlog");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write("[" + LEVEL_NAMES[logLevel] + "][" + time + "][" + tag + "] " + message + "\n");
        } catch (IOException e) {
            android.util.Log.e("Xlog", "write failed: " + e);
        }
    }

    @Override
    public void appenderClose() {
        logDir = null;
    }

    @Override
    public void appenderFlush() {
    }
}
