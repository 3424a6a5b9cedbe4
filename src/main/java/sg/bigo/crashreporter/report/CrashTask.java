package sg.bigo.crashreporter.report;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import sg.bigo.common.AppContext;

/**
 * One crash to report: params are the reporter's common values, dataMap what the listener added.
 */
public abstract class CrashTask {

    public Map<String, String> params;

    public Map<String, String> dataMap;

    /**
     * Adds the app version, the crash time (yyMMdd_HHmmss, read back by the resend of the next
     * start) and the listener's data to params.
     */
    protected void prepareParams() {
        params.put("package_name", AppContext.getPackageName());
        params.put("version_name", AppContext.getVersionName());
        params.put("crash_time", new SimpleDateFormat("yyMMdd_HHmmss", Locale.ENGLISH).format(new Date()));
        if (dataMap != null) {
            params.putAll(dataMap);
        }
    }

    public abstract LinkedHashMap<String, String> buildParams();
}
