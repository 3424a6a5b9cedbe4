/*
 * Event for one sampled UI block, drawn from a shared pool of up to 16 instances through obtain
 * and returned with recycle. toMap flattens it for reporting, filling a missing tag from a stack
 * hash and a missing page from the current activity. shouldIgnore drops samples whose stack shows
 * the thread idle.
 */
package sg.bigo.apm.plugins.uiblock;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import sg.bigo.apm.Apm;
import sg.bigo.apm.base.MapConvertible;
import sg.bigo.apm.base.MonitorEvent;
import sg.bigo.apm.common.AppUtils;
import sg.bigo.apm.common.ObjectPool;
import sg.bigo.apm.common.StackTraceFormatter;
import sg.bigo.apm.common.SynchronizedPool;

public class BlockStat extends MonitorEvent implements MapConvertible {

    /**
     * Shared by every caller; release presumably drops instances once 16 are held.
     */
    private static ObjectPool<BlockStat> POOLS = new SynchronizedPool<>(16);

    public String threadState;
    public boolean isANR = false;
    public StackTraceElement[] stackTraceElements;
    public long recordTime;
    public long blockTime;
    public String activity;
    public String hashTag;
    public String trace;
    public long traceTime;
    public int blockDumpTAG;
    public String memInfo = "";

    public BlockStat() {
        this.blockDumpTAG = 0;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("time_cost", String.valueOf(blockTime));
        map.put("thread_state", threadState);
        map.put("", String.valueOf(isANR));
        map.put("block_stack", StackTraceFormatter.format(stackTraceElements));
        // The tag is computed from the frames at reporting time when none was set.
        map.put("block_tag", TextUtils.isEmpty(hashTag) ? getHashTag(stackTraceElements) : hashTag);
        // Without a recorded activity, the page name is the current activity when the map is
        // built, which may differ from the activity at block time.
        map.put("block_page", !TextUtils.isEmpty(activity) ? activity : AppUtils.getCurrentActivityName());
        map.put("block_trace", trace);
        map.put("block_dump_tag", String.valueOf(blockDumpTAG));
        map.put("block_trace_cost", String.valueOf(traceTime));
        // The memory entry is sent only when memInfo is non-empty.
        if (!TextUtils.isEmpty(memInfo)) {
            map.put("block_mem_info", memInfo);
        }
        if (Apm.isInitialized()) {
            map.put("java_crashed", String.valueOf(Apm.requireInstance().getExceptionState().isJavaCrashed()));
            map.put("native_crashed", String.valueOf(Apm.requireInstance().getExceptionState().isNativeCrashed()));
        }
        return map;
    }

    public String getStackTrace() {
        return StackTraceFormatter.format(stackTraceElements);
    }

    /**
     * Looks only at the top frame, the method running when the sample was taken.
     */
    public boolean isBlockedInNativeMethod() {
        if (stackTraceElements != null) {
            return stackTraceElements[0].isNativeMethod();
        }
        return false;
    }

    public static String getHashTag (StackTraceElement[] elements) {
        return StackTraceFormatter.hash(elements);
    }

    public boolean isBlockedByMMKV() {
        if (stackTraceElements != null
                && stackTraceElements[0].getClassName() != null) {
            return stackTraceElements[0].getClassName().equals("");
        }
        return false;
    }

    /**
     * Reuses a pooled instance when one is free; its fields are whatever recycle left.
     */
    public static BlockStat obtain() {
        BlockStat stat = POOLS.acquire();
        if (stat == null) {
            stat = new BlockStat();
        }
        return stat;
    }

    /**
     * Strings are reset to "" rather than null, so the isEmpty checks in toMap and shouldIgnore
     * still fall back. recordTime, blockTime, threadState and blockDumpTAG are not reset, so each
     * new owner sets them.
     */
    public void recycle() {
        stackTraceElements = null;
        activity = "";
        hashTag = "";
        trace = "";
        isANR = false;
        memInfo = "";
        traceTime = 0;
        POOLS.release(this);
    }
    
    /**
     * Computes and caches hashTag as a side effect. Samples are ignored when no tag comes out or
     * when the stack shows the thread waiting in the Looper's nativePollOnce or in
     * nativeScheduleVsync rather than running code.
     */
    public boolean shouldIgnore() {
        if (TextUtils.isEmpty(hashTag)) {
            hashTag = getHashTag(stackTraceElements);
        }
        return TextUtils.isEmpty(hashTag) || hashTag.contains("nativePollOnce") || hashTag.contains("nativeScheduleVsync");
    }

    @Override
    protected String getTitle() {
        return "UIBlock";
    }
}
