/*
 * Builds report parameters for a native crash, always adding the main thread's stack and tag, and
 * saves the serialized message through CrashPrefs.
 */
package sg.bigo.crashreporter.report;

import android.os.Looper;
import android.text.TextUtils;

import sg.bigo.crashreporter.base.StackTraces;
import sg.bigo.crashreporter.base.CrashPrefs;
import java.util.LinkedHashMap;

public class NativeCrashReport extends sg.bigo.crashreporter.report.CrashTask implements sg.bigo.crashreporter.report.ReportFilter {

    public String threadName;

    public String threadStack;

    public String tag;

    @Override
    public LinkedHashMap<String, String> buildParams() {
        LinkedHashMap<String, String> map;
        if (this.params != null
                && !this.params.isEmpty()) {
            prepareParams();
            map = new LinkedHashMap<>(params);
        } else {
            map = new LinkedHashMap<>();
        }

        map.put("crash_type", "native");
        map.put("crash_thread_name", !TextUtils.isEmpty(threadName) ? threadName : "unknown");
        map.put("crash_report_first", "true");
        map.put("is_catched_exception", "false");
        // The main thread stack is read at report-building time. getStackTrace is called twice, so
        // the stack and the tag come from two separate snapshots.
        Thread main = Looper.getMainLooper().getThread();
        map.put("main_thread_stack", StackTraces.formatStackTrace(main.getStackTrace()));
        map.put("main_thread_tag", StackTraces.extractTag(main.getStackTrace()));

        // A supplied stack is used as is, with the given tag. Otherwise the crash thread is looked
        // up by name among live threads, and if it is gone, both fields are empty strings.
        if (!TextUtils.isEmpty(threadStack)) {
            map.put("crash_thread_stack", threadStack);
            map.put("crash_thread_tag", tag);
        } else {
            Thread crash = StackTraces.findThread(threadName);
            map.put("crash_thread_stack", crash != null ? StackTraces.formatStackTrace(crash.getStackTrace()) : "");
            map.put("crash_thread_tag", crash != null ? StackTraces.extractTag(crash.getStackTrace()) : "");
        }
        return map;
    }

    @Override
    public boolean saveMessage(String json) {
        return CrashPrefs.saveStatisReportMsg(json);
    }
}
