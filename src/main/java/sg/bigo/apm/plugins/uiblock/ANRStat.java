/*
 * Holds the details of one ANR and flattens them into a string map with toMap for reporting.
 */
package sg.bigo.apm.plugins.uiblock;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import sg.bigo.apm.Apm;
import sg.bigo.apm.base.MapConvertible;
import sg.bigo.apm.base.MonitorEvent;
import sg.bigo.apm.common.StackTraceFormatter;

public class ANRStat extends MonitorEvent implements MapConvertible {

    public String process;
    public String threadState;
    public String shortMessage;
    public String longMessage;
    public boolean isBackground;
    public String tag;
    public StackTraceElement[] stackTraceElements;
    public String trace;
    public long traceTime;
    public String hashTag;

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("process_name", process);
        map.put("anr_short_msg", shortMessage);
        map.put("anr_long_msg", longMessage);
        map.put("", String.valueOf(isBackground));
        map.put("", tag);
        map.put("thread_state", threadState);
        // The raw frames are turned into one text by StackTraceFormatter.
        map.put("anr_stack", StackTraceFormatter.format(stackTraceElements));
        map.put("anr_trace", trace);
        // A long timing value, written as a decimal string.
        map.put("anr_trace_cost", String.valueOf(traceTime));
        // When hashTag is empty or null, the tag falls back to the hash of the stack that
        // BlockStat uses, so ANR and block reports of the same stack get the same tag.
        map.put("block_tag", TextUtils.isEmpty(hashTag) ? BlockStat.getHashTag(stackTraceElements) : hashTag);
        // Crash-state flags are added only once Apm is initialized.
        if (Apm.isInitialized()) {
            map.put("java_crashed", String.valueOf(Apm.requireInstance().getExceptionState().isJavaCrashed()));
            map.put("native_crashed", String.valueOf(Apm.requireInstance().getExceptionState().isNativeCrashed()));
        }
        return map;
    }
}
