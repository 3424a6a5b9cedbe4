package sg.bigo.crashreporter.report;

import android.os.Looper;
import android.text.TextUtils;

import sg.bigo.crashreporter.CrashUtils;
import sg.bigo.crashreporter.base.CrashPrefs;
import sg.bigo.crashreporter.base.StepHashMap;

public class NativeCrashReport extends sg.bigo.crashreporter.report.CrashTask implements sg.bigo.crashreporter.report.ReportFilter {

    public String threadName;

    public String threadStack;

    public String tag;

    /**
     * Non-empty params are prepared and copied first, so the keys put below override them.
     */
    @Override
    public StepHashMap<String, String> buildParams() {
        StepHashMap<String, String> map;
        if (this.params != null
                && !this.params.isEmpty()) {
            prepareParams();
            map = new StepHashMap<>(params);
        } else {
            map = new StepHashMap<>();
        }

        map.put("crash_type", "native");
        // A null or empty threadName is reported as "unknown".
        map.put("crash_thread_name", !TextUtils.isEmpty(threadName) ? threadName : "unknown");
        map.put("crash_report_first", "true");
        map.put("is_catched_exception", "false");
        // The main thread stack is sampled when this map is built, not at the moment of the crash.
        Thread main = Looper.getMainLooper().getThread();
        map.put("main_thread_stack", CrashUtils.formatStackTrace(main.getStackTrace()));
        map.put("main_thread_tag", CrashUtils.getStackTag(main.getStackTrace()));

        // A stack passed in is used as is, with its tag. Otherwise the live thread of that name is
        // looked up, and empty strings are sent if none is found.
        if (!TextUtils.isEmpty(threadStack)) {
            map.put("crash_thread_stack", threadStack);
            map.put("crash_thread_tag", tag);
        } else {
            Thread crash = CrashUtils.findThread(threadName);
            map.put("crash_thread_stack", crash != null ? CrashUtils.formatStackTrace(crash.getStackTrace()) : "");
            map.put("crash_thread_tag", crash != null ? CrashUtils.getStackTag(crash.getStackTrace()) : "");
        }
        return map;
    }

    @Override
    public boolean saveMessage(String json) {
        return CrashPrefs.saveStatisReportMsg(json);
    }
}
