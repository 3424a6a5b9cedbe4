/*
 * Turns a Java Throwable and its thread into report parameters, and saves the serialized message
 * through CrashPrefs. buildParams copies the inherited params after prepareParams, then adds fixed
 * flags, thread name and state, exception class, message, full stack and a tag.
 */
package sg.bigo.crashreporter.report;

import android.text.TextUtils;
import android.util.Log;

import sg.bigo.crashreporter.base.StackTraces;
import sg.bigo.crashreporter.base.CrashPrefs;
import java.util.LinkedHashMap;

public class JavaCrashReport extends sg.bigo.crashreporter.report.CrashTask implements sg.bigo.crashreporter.report.ReportFilter {

    public Throwable exception;

    public Thread thread;

    public boolean caught = false;

    @Override
    public LinkedHashMap<String, String> buildParams() {
        LinkedHashMap<String, String> map;
        if (params != null
                && !params.isEmpty()) {
            // prepareParams runs only when params is non-empty; a null or empty map skips it.
            prepareParams();
            map = new LinkedHashMap<>(params);
        } else {
            map = new LinkedHashMap<>();
        }

        map.put("crash_type", "java");
        map.put("crash_report_first", "true");
        map.put("is_catched_exception", String.valueOf(caught));

        if (thread != null) {
            map.put("crash_thread_name", thread.getName());
            map.put("crash_thread_state", thread.getState().name());
        }

        if (exception != null) {
            map.put("crash_exception_name", exception.getClass().getName());
            // Walks to the deepest cause, whose message is preferred. For example, a
            // RuntimeException wrapping an IOException("disk full") reports "disk full".
            Throwable cause = exception;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            if (!TextUtils.isEmpty(cause.getMessage())) {
                map.put("crash_message", cause.getMessage());
            } else {
                map.put("crash_message", !TextUtils.isEmpty(exception.getMessage()) ? exception.getMessage() : "");
            }

            map.put("crash_thread_stack", Log.getStackTraceString(exception));

            // The tag comes from the root cause's frames and falls back to the outer exception's
            // frames when that tag is empty.
            String tag = StackTraces.extractTag(cause.getStackTrace());
            map.put("crash_thread_tag", TextUtils.isEmpty(tag) ? StackTraces.extractTag(exception.getStackTrace()) : tag);
        }

        return map;
    }

    @Override
    public boolean saveMessage(String json) {
        return CrashPrefs.saveStatisReportMsg(json);
    }
}
