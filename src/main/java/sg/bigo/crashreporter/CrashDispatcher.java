package sg.bigo.crashreporter;

import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import sg.bigo.crashreporter.base.CrashPrefs;
import sg.bigo.crashreporter.config.CrashManager;
import sg.bigo.crashreporter.report.CrashTask;
import sg.bigo.crashreporter.report.ReportFilter;
import sg.bigo.sdk.blivestat.StatisSdk;

/**
 * Sends a built crash report as the crash event, within the daily limits, and saves it so the next
 * start can send it again.
 */
public final class CrashDispatcher {

    private static final String EVENT_ID = "050101999";

    public static void dispatch(CrashTask task) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String key : CrashManager.KEYS) {
            params.put(key, String.valueOf(CrashManager.getInstance().getParam(key)));
        }
        task.params = params;
        Map<String, String> map = task.buildParams();
        if (!CrashReportLimitUtils.checkAndUpdateReportCount(task, map)) {
            return;
        }
        CrashPrefs.setLastCrashReportTime(System.currentTimeMillis());
        if (task instanceof ReportFilter) {
            ((ReportFilter) task).saveMessage(new JSONObject(map).toString());
        }
        StatisSdk.getInstance().reportEventNoDefer(EVENT_ID, map);
    }

    /**
     * Records on the report why filling it in failed.
     */
    public static void onReportFailed(CrashTask task, Throwable error) {
        if (task.dataMap == null) {
            task.dataMap = new HashMap<>();
        }
        task.dataMap.put("report_error", Log.getStackTraceString(error));
    }
}
