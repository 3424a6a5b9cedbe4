package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Stand-in for the Mars xlog appender (a native library that can't be had here): appends plain
 * text lines at or above the opened level to <logDir>/<name>.xlog, and echoes them to the console
 * while that is on.
 */
public class Xlog implements Log.LogImp {
    private static final String LEVELS = "VDIWEF";
    private static PrintWriter writer;
    private static int level;
    private static boolean console = true;

    public static synchronized void appenderOpen(int logLevel, int mode, String cacheDir, String logDir, String name, int cacheDays) {
        level = logLevel;
        try {
            File dir = new File(logDir);
            dir.mkdirs();
            writer = new PrintWriter(new FileWriter(new File(dir, name + ".xlog"), true));
        } catch (IOException e) {
            writer = null;
        }
    }

    public static void setConsoleLogOpen(boolean open) {
        console = open;
    }

    @Override
    public synchronized void log(int logLevel, String tag, String msg) {
        if (logLevel < level) {
            return;
        }
        String line = LEVELS.charAt(logLevel) + "/" + tag + ": " + msg;
        if (writer != null) {
            writer.println(line);
        }
        if (console) {
            System.out.println(line);
        }
    }

    @Override
    public synchronized void appenderFlush(boolean isSync) {
        if (writer != null) {
            writer.flush();
        }
    }
}
