/*
 * Builds the parameter map for a Flutter crash: a copy of the inherited params when present, then
 * the crash type, exception name and stack. These three overwrite any keys of the same name from
 * params.
 */
package sg.bigo.crashreporter.report;

import java.util.LinkedHashMap;

public class FlutterCrashReport extends sg.bigo.crashreporter.report.CrashTask {

    public String exceptionName;

    public String threadStack;

    @Override
    public LinkedHashMap<String, String> buildParams() {
        LinkedHashMap<String, String> map;
        if (params != null
                && !params.isEmpty()) {
            map = new LinkedHashMap<>(params);
        } else {
            map = new LinkedHashMap<>();
        }

        map.put("crash_type", "flutter");
        map.put("crash_exception_name", exceptionName);
        map.put("crash_thread_stack", threadStack);
        return map;
    }
}
