/*
 * Reports a block stat once the xcrash dumper hands back a trace, attaching the compressed trace
 * and the dump's duration when a trace was produced.
 */
package sg.bigo.apm.plugins.uiblock;

import android.os.SystemClock;
import android.text.TextUtils;

import sg.bigo.apm.common.CompressUtils;

class DumpCallback implements xcrash.TraceDumper.Callback {
    final DumpStackTask task;
    final long startMs;
    DumpCallback(DumpStackTask task,long start) {
        this.task = task;
        this.startMs = start;
    }

    @Override
    public void onTrace(String trace) {
        // A null or empty trace still dispatches the stat, just without trace or traceTime.
        if (TextUtils.isEmpty(trace)) {
            task.stat.blockDumpTAG = 2;
            task.sampler.dispatchEvent(task.stat);
        } else {
            task.stat.trace = CompressUtils.compressToBase64(trace);
            task.stat.blockDumpTAG = 1;
            task.stat.traceTime = SystemClock.elapsedRealtime() - startMs;
            task.sampler.dispatchEvent(task.stat);
        }
    }
}
