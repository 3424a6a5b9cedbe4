/*
 * Installs the xCrash native crash handler and a default uncaught exception handler, and turns
 * each crash into a report for CrashDispatcher. Native crashes arrive through the xCrash callback,
 * which calls onNativeCrash when CrashConfig.autoStart is set. onNativeCrash parses the tombstone
 * into a filtered map, adds tags derived by NativeStackParser, passes the map to the listener and
 * dispatches a NativeCrashReport. Java crashes go through onJavaCrash and are then handed to
 * whichever handler was the default before init ran. CrashConfig fields are read when each crash
 * arrives, except those copied into the xCrash parameters during init.
 */
package app.crash.xcrash;

import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import sg.bigo.common.AppContext;
import sg.bigo.crashreporter.CrashDispatcher;
import sg.bigo.crashreporter.base.ActivityTracker2;
import sg.bigo.crashreporter.base.CrashPrefs;
import sg.bigo.crashreporter.config.CrashConfig;
import sg.bigo.crashreporter.config.CrashManager;
import sg.bigo.crashreporter.report.JavaCrashReport;
import sg.bigo.crashreporter.report.NativeCrashReport;

import app.anr.ReportUtils;
import app.anr.AnrCollector;
import app.log.LogFacade;

import xcrash.ICrashCallback;
import xcrash.TombstoneParser;
import xcrash.XCrash;
import xcrash.TombstoneManager;

import sg.bigo.sdk.blivestat.device.Md5Utils;

final class XCrashInitializer {
    private static final String TAG = "w";

    private static void recordStartTime() {
        SystemClock.elapsedRealtime();
    }

    /**
     * Builds and dispatches a NativeCrashReport for one tombstone. If any step throws, the
     * Throwable goes to CrashDispatcher.onReportFailed and the partly filled report is still
     * dispatched.
     */
    private static void onNativeCrash(String logPath, String emergency, final CrashManager.CrashListener crashListener) {
        NativeCrashReport nativeCrashReport = new NativeCrashReport();
        try {
            CrashPrefs.recordJniCrashTime();
            // Parsing, and the optional copy below, happen before the path is passed to
            // TombstoneManager.deleteTombstone.
            Map<String, String> tombstone = parseTombstone(logPath, emergency);
            if (!CrashConfig.isModeFull()) {
                copyLogToLocal(logPath);
            }
            TombstoneManager.deleteTombstone(logPath);
            String backtrace = getMapValue("backtrace", tombstone);
            String nativeTag = NativeStackParser.getNativeTag(backtrace);
            // The scans run from opposite ends of the backtrace. When only one app library
            // appears, both values are that library.
            String firstCrashLib = NativeStackParser.findCrashLib(backtrace, true);
            String lastCrashLib = NativeStackParser.findCrashLib(backtrace, false);
            tombstone.put("crash_lib", firstCrashLib);
            tombstone.put("crash_lib1", lastCrashLib);
            tombstone.put("native_tag", nativeTag);
            // Equal native tags give equal hashes.
            tombstone.put("native_md5", Md5Utils.md5Text(nativeTag));
            // Stored as "true" or "false" according to whether AnrCollector was analysing when the
            // native crash arrived.
            tombstone.put("crash_from_dump", String.valueOf(AnrCollector.INSTANCE.isAnalyzing()));
            // A crash attributed to libxcrash.so from either end of the backtrace is recorded
            // through CrashPrefs.markCrashWhenDump.
            if ("libxcrash.so".equals(firstCrashLib) || "libxcrash.so".equals(lastCrashLib)) {
                CrashPrefs.markCrashWhenDump();
            }
            String threadName = getMapValue("tname", tombstone).trim();
            // The report keeps the raw thread name, while the map gets the form produced by
            // normalizeThreadName.
            tombstone.put("format_thread_name", NativeStackParser.normalizeThreadName(threadName));
            nativeCrashReport.threadName = threadName;
            getIntValue("tid", tombstone, 0);
            String javaStack = getMapValue("java stacktrace", tombstone);
            nativeCrashReport.threadStack = javaStack;
            String javaStackSummary = NativeStackParser.getJavaStackSummary(javaStack);
            nativeCrashReport.tag = javaStackSummary;
            // Without a listener, the report is dispatched with no dataMap and crash_thread_tag is
            // never added. With one, the same map reaches onCrash (type 2, no Throwable) and then
            // onNativeCrash, so keys added in onCrash are visible to onNativeCrash.
            if (crashListener != null) {
                if (!TextUtils.isEmpty(javaStackSummary)) {
                    tombstone.put("crash_thread_tag", nativeCrashReport.tag);
                }
                nativeCrashReport.dataMap = tombstone;
                crashListener.onCrash(2, null, tombstone);
                crashListener.onNativeCrash(tombstone, nativeCrashReport.threadName);
            }
            LogFacade.info(getTag(), "onCrash callback finished");
        } catch (Throwable th) {
            CrashDispatcher.onReportFailed(nativeCrashReport, th);
        }
        CrashDispatcher.dispatch(nativeCrashReport);
    }

    static String getTag() {
        return "w";
    }

    static void init(Application application, final CrashManager.CrashListener crashListener) {
        // Logs the path and the emergency text, writing "(null)" for a missing value, before
        // deciding whether to report.
        final ICrashCallback callback = new ICrashCallback() {
            @Override
            public final void onCrash(String logPath, String emergency) throws Exception {
                String tag = XCrashInitializer.getTag();
                StringBuilder sb = new StringBuilder("log path: ");
                sb.append(logPath != null ? logPath : "(null)");
                sb.append(", emergency: ");
                sb.append(emergency != null ? emergency : "(null)");
                LogFacade.info(tag, sb.toString());
                // With autoStart off no report is built, and a non-empty log path is only handed
                // to TombstoneManager.deleteTombstone.
                if (!CrashConfig.autoStart) {
                    if (!TextUtils.isEmpty(logPath)) {
                        TombstoneManager.deleteTombstone(logPath);
                    }
                } else {
                    XCrashInitializer.onNativeCrash(logPath, emergency, crashListener);
                }
            }
        };
        LogFacade.info(TAG, "xCrash SDK init: start");
        recordStartTime();
        XCrash.InitParameters params = new XCrash.InitParameters();
        // Native rethrow is turned on. Dump-all-threads, the log count cap and the thread white
        // list are copied from CrashConfig now, so later changes to those fields do not reach
        // xCrash.
        params.enableNativeCrashHandler();
        params.setNativeRethrow(true);
        params.setNativeDumpAllThreads(CrashConfig.nativeDumpAllThreads);
        params.setNativeLogCountMax(CrashConfig.nativeLogCountMax);
        params.setNativeDumpAllThreadsWhiteList(CrashConfig.libraryNames);
        params.setNativeCallback(callback);
        params.setPlaceholderCountMax(3);
        params.setPlaceholderSizeKb(512);
        // Runs before XCrash.init so that the ANR settings it writes into params are included in
        // the setup.
        configure(params, crashListener);
        XCrash.init(application, params);
        recordEndTime();
        LogFacade.info(TAG, "xCrash SDK init: end");
        // Captured before it is replaced so the new handler can chain to it; if there was none,
        // the crash ends after reporting.
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public final void uncaughtException(@NonNull Thread thread, @NonNull Throwable th) {
                try {
                    // autoStart is read when the exception arrives, so turning it off later stops
                    // Java reports while the handler stays installed.
                    if (CrashConfig.autoStart) {
                        XCrashInitializer.onJavaCrash(thread, th, crashListener);
                    }
                } catch (Exception e) {
                    LogFacade.error(XCrashInitializer.getTag(), e.getMessage());
                } finally {
                    // Always hand the crash on to the previously installed handler.
                    if (defaultUncaughtExceptionHandler != null) {
                        defaultUncaughtExceptionHandler.uncaughtException(thread, th);
                    }
                }
            }
        });
    }

    /**
     * With ANR collection off, params.disableAnrCrashHandler() is called instead of the collector's setup.
     */
    private static void configure(XCrash.InitParameters params, CrashManager.CrashListener crashListener) {
        if (CrashConfig.anrEnabled) {
            AnrCollector.INSTANCE.configure(params, crashListener);
        } else {
            params.disableAnrCrashHandler();
        }
    }

    /**
     * A key that is present with a null value yields null, not "".
     */
    private static String getMapValue(String key, Map<String, String> map) {
        if (map == null || map.isEmpty() || !map.containsKey(key)) {
            return "";
        }
        return map.get(key);
    }

    /**
     * Falls back to defaultValue when the value is absent, empty or not an integer; for example "12a" yields
     * defaultValue.
     */
    private static int getIntValue(String key, Map<String, String> map, int defaultValue) {
        try {
            String value = getMapValue(key, map);
            if (!TextUtils.isEmpty(value)) {
                defaultValue = Integer.parseInt(value);
            }
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }

    /**
     * In off mode the parser's map is returned unfiltered. Otherwise only keys in HEADER_KEYS or
     * extraTombstoneKeys are kept. An IOException yields an empty map, so every later lookup
     * gets "".
     */
    private static Map<String, String> parseTombstone(String logPath, String emergency) {
        try {
            if (CrashConfig.isModeOff()) {
                return TombstoneParser.parse(logPath, emergency);
            }
            HashMap hashMap = new HashMap();
            String[] allowedKeys = CrashConfig.extraTombstoneKeys;
            Map<String, String> parsed = TombstoneParser.parse(logPath, emergency);
            for (Map.Entry entry : parsed.entrySet()) {
                // Keeps keys found in HEADER_KEYS or extraTombstoneKeys. A 30000-character
                // registers value is compressed, a backtrace of any length stays raw, and stack,
                // other threads and open files are always compressed when kept.
                if (containsString((String) entry.getKey(), HEADER_KEYS) || containsString((String) entry.getKey(), allowedKeys)) {
                    // Bulky sections and oversized values are stored compressed.
                    if (!"stack".equals(entry.getKey()) && !"other threads".equals(entry.getKey()) && !"open files".equals(entry.getKey()) && !"logcat".equals(entry.getKey()) && !"memory info".equals(entry.getKey()) && !"memory map".equals(entry.getKey()) && (entry.getValue() == null || ((String) entry.getValue()).length() <= 20000 || "backtrace".equals(entry.getKey()))) {
                        hashMap.put(entry.getKey(), entry.getValue());
                    } else {
                        hashMap.put(entry.getKey(), ReportUtils.compressToBase64((String) entry.getValue()));
                    }
                }
            }
            return hashMap;
        } catch (IOException e) {
            LogFacade.error(TAG, e.getMessage());
            return new HashMap<>();
        }
    }

    /**
     * Base allow-list for parseTombstone, which CrashConfig.extraTombstoneKeys extends. Logcat and
     * the memory sections are kept only when they are listed there.
     */
    private static final String[] HEADER_KEYS = {"Abort message", "pname", "tname", "signal", "code", "Crash type", "java stacktrace", "backtrace", "tid", "Rooted", "stack", "build id", "other threads", "open files", "registers", "fault addr"};

    /**
     * Gives the listener a fresh map through onCrash (type 0, with the Throwable) and then calls
     * onUncaughtException. The report is dispatched whether or not there is a listener and whether
     * or not a step throws.
     */
    private static void onJavaCrash(Thread thread, Throwable th, CrashManager.CrashListener crashListener) {
        JavaCrashReport javaCrashReport = new JavaCrashReport();
        try {
            javaCrashReport.thread = thread;
            javaCrashReport.exception = th;
            if (crashListener != null) {
                HashMap hashMap = new HashMap();
                javaCrashReport.dataMap = hashMap;
                crashListener.onCrash(0, th, hashMap);
                crashListener.onUncaughtException(thread, th);
            }
        } catch (Throwable error) {
            CrashDispatcher.onReportFailed(javaCrashReport, error);
        }
        CrashDispatcher.dispatch(javaCrashReport);
    }

    private static void recordEndTime() {
        SystemClock.elapsedRealtime();
    }

    /**
     * Below Android 10, or with legacy storage, the tombstone goes to <package>/debug/ on shared
     * storage; otherwise it goes to a tombstones folder in the app's external files directory,
     * keeping the original file name. Nothing is copied unless the storage state is "mounted", an
     * existing copy is replaced, and any failure is only logged.
     */
    private static void copyLogToLocal(String logPath) {
        File dir;
        if (!TextUtils.isEmpty(logPath)) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy()) {
                    dir = new File(Environment.getExternalStorageDirectory(), ActivityTracker2.getApplication().getPackageName() + "/debug/");
                } else {
                    dir = new File(AppContext.getContext().getExternalFilesDir(null), "tombstones");
                }
                if (!dir.isDirectory()) {
                    dir.mkdirs();
                }
                File source = new File(logPath);
                File target = new File(dir, logPath.substring(logPath.lastIndexOf("/") + 1));
                if (Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("saving crash log file to /sdcard: ");
                    sb.append(source);
                    sb.append("->");
                    sb.append(target);
                    LogFacade.info(TAG, sb.toString());
                    Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("copyLog2LocalStorage failed : ");
                sb.append(e.getMessage());
                LogFacade.error(TAG, sb.toString());
            }
        }
    }

    /**
     * Exact, case-sensitive match. Returns false for an empty value or a null array.
     */
    static boolean containsString(String value, String[] candidates) {
        if (!TextUtils.isEmpty(value) && candidates != null) {
            for (String item : candidates) {
                // value is non-empty here, so null entries in the array simply do not match.
                if (value.equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }
}
