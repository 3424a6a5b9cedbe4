/*
 * Holds one boot measurement and turns it into a string map for reporting. Callbacks append looper
 * messages and page steps into bounded buffers. end() converts the stamps to offsets from the boot
 * baseline, reads and updates the persisted first-start and version flags, and snapshots the
 * buffers into strings, which toMap then reports with success or failure details. createFailStat
 * builds a failure map with the same install flags without needing a stat instance.
 */
package sg.bigo.apm.plugins.boot;

import android.os.Looper;
import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

import sg.bigo.apm.base.MapConvertible;
import sg.bigo.apm.base.MonitorEvent;
import sg.bigo.apm.common.AppUtils;
import sg.bigo.apm.common.StackTraceFormatter;
import sg.bigo.common.AppContext;

public class BootStat extends MonitorEvent implements MapConvertible {

    public static final String IS_FIRST_START = "is_first_start";

    /**
     * Stored in endType; toMap reports TIMEOUT and ENTER_BACKGROUND as failures and every other
     * value as success.
     */
    public static final int END_TYPE_NORMAL = 1;
    public static final int END_TYPE_TIMEOUT = 2;
    public static final int END_TYPE_JAVA_CRASH = 3;
    public static final int END_TYPE_NATIVE_CRASH = 4;
    public static final int END_TYPE_ANR = 5;
    public static final int END_TYPE_KILL = 6;
    public static final int END_TYPE_SERVICE_BIND_FAILED = 7;
    public static final int END_TYPE_ENTER_BACKGROUND = 8;

    /**
     * Starts true, and is cleared by the monitor after each dispatched stat; end() copies it into
     * isColdBoot.
     */
    public static volatile boolean sIsColdBoot = true;
    /**
     * Once true, monitor callbacks stop recording; nothing here resets it.
     */
    public static volatile boolean sBootCompleted;
    public static boolean isLaunchedFromActivity;
    public long processStart;
    public long appStartTime;
    public long t0;
    public long t1;
    public long t2;
    public int endType;
    public String endPoint;
    public String message;
    public boolean isColdBoot = false;
    public boolean isFirstBoot = true;
    public boolean isOverlayInstall = false;
    public boolean isNewInstall = false;
    public String layout = "";
    public StringBuilder messageStat = new StringBuilder(512);
    public StringBuilder activityStat = new StringBuilder(64);
    public String activities;
    public String firstActivity;
    /**
     * Zero until the first appendPage, whose time becomes the origin for all page offsets.
     */
    private long pageStartTime = 0L;

    /**
     * Per-buffer cap; when it is exceeded, the oldest half-cap characters are dropped, so the
     * first surviving entry may be cut partway.
     */
    private static final int STAT_MAX_LEN = 1024 * 1024;

    /**
     * Has side effects: it clears the persisted first-start flag and saves the current version
     * code, so later calls in the same install see isFirstStart false and no newer version.
     */
    public static Map<String, String> createFailStat(int end) {
        Map<String, String> map = new LinkedHashMap<>();

        map.put("status", "fail");
        map.put("boot_end_type", String.valueOf(end));
        boolean isFirstStart = AppUtils.getBootBoolean(IS_FIRST_START, true);
        if (isFirstStart) {
            AppUtils.putBootBoolean(IS_FIRST_START, false);
        }

        int currentVersion = AppContext.getVersionCode();
        boolean isNewInstall = AppContext.isFirstInstall()
                && isFirstStart;
        // Example: with saved version 10 and current version 11, and not a new install, overlay
        // install is true; having no saved version also counts.
        boolean isOverlayInstall =
                !isNewInstall && (!AppUtils.hasVersionCode()
                        || currentVersion > AppUtils.getVersionCode());

        AppUtils.saveVersionCode(currentVersion);
        map.put("boot_is_new_install", Boolean.toString(isNewInstall));
        map.put("boot_is_overlay_install", Boolean.toString(isOverlayInstall));
        map.put("boot_is_first", Boolean.toString(isFirstStart));
        map.put("boot_cold_boot", Boolean.toString(sIsColdBoot));

        return map;
    }

    public void appendMessage(String msg) {
        messageStat.append(msg).append(";");
        if (messageStat.length() > STAT_MAX_LEN) {
            // Example: at 1,048,577 characters, the first 524,288 are deleted.
            messageStat.delete(0, STAT_MAX_LEN / 2);
        }
    }

    public void appendPage(String activity, String tag) {
        if (pageStartTime == 0L) {
            pageStartTime = SystemClock.elapsedRealtime();
        }
        // Entry format is name,msSinceFirstPage,tag; for example "Main,350,r;".
        activityStat.append(activity).append(",")
                .append(SystemClock.elapsedRealtime() - pageStartTime).append(",")
                .append(tag).append(";");
        if (activityStat.length() > STAT_MAX_LEN) {
            activityStat.delete(0, STAT_MAX_LEN / 2);
        }
    }

    /**
     * Expects t0 to t2 to hold absolute elapsedRealtime stamps. Cold boots measure from
     * appStartTime, others from t0, so t0 becomes 0; example: cold, appStartTime 1000, t0 1500, t2
     * 2300 gives t0 500 and t2 1300, with processStart 1000.
     */
    public void end() {
        long startCounterStamp = sIsColdBoot ? appStartTime : this.t0;
        this.processStart = startCounterStamp;
        this.t0 -= startCounterStamp;
        this.t1 -= startCounterStamp;
        this.t2 -= startCounterStamp;

        this.isColdBoot = sIsColdBoot;
        isFirstBoot = AppUtils.getBootBoolean(IS_FIRST_START, true);
        if (isFirstBoot) {
            AppUtils.putBootBoolean(IS_FIRST_START, false);
        }

        int currentVersion = AppContext.getVersionCode();
        isNewInstall = AppContext.isFirstInstall()
                && isFirstBoot;
        isOverlayInstall =
                !isNewInstall && (!AppUtils.hasVersionCode()
                        || currentVersion > AppUtils.getVersionCode());

        AppUtils.saveVersionCode(currentVersion);

        // The buffers are emptied after the snapshot, so later appends start a new record.
        message = messageStat.toString();
        messageStat.setLength(0);
        activities = activityStat.toString();
        activityStat.setLength(0);
    }

    @Override
    protected String getTitle() {
        return "Boot";
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("boot_process_start", Long.toString(processStart));
        map.put("boot_t0", Long.toString(t0));
        map.put("boot_t1", Long.toString(t1));
        map.put("boot_t2", Long.toString(t2));
        map.put("boot_endpoint", endPoint);
        map.put("boot_cold_boot", Boolean.toString(isColdBoot));
        map.put("boot_is_first", Boolean.toString(isFirstBoot));
        map.put("boot_is_new_install", Boolean.toString(isNewInstall));
        map.put("boot_is_overlay_install", Boolean.toString(isOverlayInstall));
        map.put("boot_end_type", String.valueOf(endType));
        map.put("message", message);
        map.put("pages", activities);
        // Failures also capture the main thread's state and stack as of when toMap runs, with a
        // hash as the grouping tag; is_bg is true when no activity was ever created.
        if (endType == END_TYPE_TIMEOUT || endType == END_TYPE_ENTER_BACKGROUND) {
            map.put("status", "fail");
            Thread mainThread = Looper.getMainLooper().getThread();
            map.put("thread_state", mainThread.getState().name());
            StackTraceElement[] stack = mainThread.getStackTrace();
            map.put("block_stack", StackTraceFormatter.format(stack));
            map.put("block_tag", StackTraceFormatter.hash(stack));
            map.put("is_bg", String.valueOf(firstActivity == null));
        } else {
            map.put("status", "suc");
        }

        return map;
    }
}
