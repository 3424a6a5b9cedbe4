/*
 * Holds process-wide crash settings as mutable static fields with defaults. Callers set them
 * before use and read them directly, as CrashReport does with autoStart.
 */
package sg.bigo.crashreporter.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sg.bigo.crashreporter.CrashLimitConfig;

public final class CrashConfig {

    public static boolean anrEnabled = true;
    public static boolean javaCrashEnabled = true;
    public static boolean nativeCrashEnabled = true;

    /**
     * The names of so files, eg: "libreal.so".
     */
    public static String[] libraryNames;

    /**
     * Tombstone keys kept besides HEADER_KEYS when the mode is not off.
     */
    @Nullable public static String[] extraTombstoneKeys;
    public static int nativeLogCountMax;

    public static boolean debug;

    public static boolean crashHandlersEnabled = true;

    public static boolean nativeDumpAllThreads = true;

    @NonNull public static ReporterSettings reportLimit = new ReporterSettings();

    /**
     * The three mode checks compare reportMode with the constants below, so a value outside 1 to 3
     * makes all three return false.
     */
    public static boolean isModeFull() {
        return reportMode == MODE_FULL;
    }

    public static boolean isModeLite() {
        return reportMode == MODE_LITE;
    }

    public static boolean isModeOff() {
        return reportMode == MODE_OFF;
    }

    @Nullable public static CrashLimitConfig exitInfoLimit = null;

    /**
     * Automatic start up report
     */
    public static boolean autoStart = true; // default true

    /**
     * Takes one of MODE_LITE (1), MODE_FULL (2) or MODE_OFF (3), and defaults to MODE_FULL.
     */
    public static int reportMode = CrashConfig.MODE_FULL; // default is full
    public static final int MODE_FULL = 2;

    public static final int MODE_LITE = 1;

    public static final int MODE_OFF = 3;

}
