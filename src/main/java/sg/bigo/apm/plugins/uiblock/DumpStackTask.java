/*
 * Runs on the thread that reportBlock() starts, reads the clock, then asks xcrash.TraceDumper for
 * a trace, which DumpCallback reports with the elapsed time.
 */
package sg.bigo.apm.plugins.uiblock;

import android.os.SystemClock;

class DumpStackTask implements Runnable {
    final StackSampler sampler;
    final BlockStat stat;

    DumpStackTask(StackSampler sampler, BlockStat stat) {
        this.sampler = sampler;
        this.stat = stat;
    }

    @Override
    public void run() {
        final long start = SystemClock.elapsedRealtime();
        xcrash.TraceDumper.dump(new DumpCallback(this,start));
    }
}
