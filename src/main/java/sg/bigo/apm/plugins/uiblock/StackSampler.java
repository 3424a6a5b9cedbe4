/*
 * Detects long stalls on one looper's thread and turns them into monitor events. start() and
 * stop() post messages that carry a pooled list of BlockStat samples and time offsets from
 * startTimeMs. handleMessage() fills the list until stop, or until a run reaches 5000 ms, which
 * marks an ANR and ends the run. Runs longer than getBlockThreshold() go to onBlockStats(), and
 * subclasses pass chosen stats to reportBlock(), which filters them and may dump a trace before
 * dispatchEvent() sends them on. createHandler() must run before start().
 */
package sg.bigo.apm.plugins.uiblock;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sg.bigo.apm.Apm;
import sg.bigo.apm.base.MapConvertible;
import sg.bigo.apm.base.MonitorEvent;
import sg.bigo.apm.common.AppUtils;
import sg.bigo.apm.common.MapFormatter;
import sg.bigo.apm.common.ObjectPool;
import sg.bigo.apm.common.ProcessUtils;
import sg.bigo.apm.common.SynchronizedPool;
import sg.bigo.apm.plugins.uiblock.memory.MemoryInfoCollector;

/**
 * Samples the stack of the looper's thread on the "stack-sampler" thread between start() and
 * stop(). Message codes: 1 starts sampling, 3 takes one sample, 2 stops and reports, and 4 polls
 * for an error state.
 */
public abstract class StackSampler implements Handler.Callback {

    /**
     * Supplies the minimum block time that reportBlock() accepts.
     */
    @NonNull
    private final BlockConfig config;
    private final HandlerThread samplerThread;
    private final int sampleInterval;
    private final Looper looper;
    private Handler handler;
    /**
     * Base for every offset, set once at construction; offsets are cast to int, so they fit only
     * for about 24.8 days after it.
     */
    protected long startTimeMs;
    /**
     * The list sent with the latest start(), kept so stop() sends the same object;
     * removeMessages(what, obj) in case 2 matches on it.
     */
    private Object pendingStats;
    /**
     * Emptied sample lists kept for reuse; recycleStats() returns lists here and obtainStatList()
     * takes them.
     */
    private ObjectPool<ArrayList<BlockStat>> statPool = new SynchronizedPool<>(16);

    /**
     * Read and written only in handleMessage() on the sampler thread; it drops a second start and
     * any sample or stop after a run ends.
     */
    private boolean sampling = false;
    /**
     * Set by start() and stop() on their caller's thread, so repeated calls post nothing.
     */
    private boolean started = false;
    private int startOffsetMs = 0;
    private final StringBuilder methodNameBuilder = new StringBuilder(64);

    /**
     * The sampler thread starts here, but the handler is only made by createHandler(), which must
     * run before start() or stop().
     */
    StackSampler(Looper looper, @NonNull BlockConfig config, int sampleInterval) {
        this.looper = looper;
        this.config = config;
        this.sampleInterval = sampleInterval;
        this.samplerThread = new HandlerThread("stack-sampler");
        samplerThread.start();
        this.startTimeMs = SystemClock.elapsedRealtime();
    }

    /**
     * Returns true when polling can stop and false to retry in one second from case 4. It stops at
     * once if xcrash.TraceDumper.isAvailable() is true or the process name is empty. A null system
     * error list means no error yet; otherwise each not-responding entry whose name starts with
     * this process name, suffixed names included, yields one ANRStat.
     */
    private boolean collectAnrStats() {
        if (xcrash.TraceDumper.isAvailable()) {
            return true;
        }
        if (TextUtils.isEmpty(ProcessUtils.getProcessName())) {
            return true;
        }
        ActivityManager am = (ActivityManager) AppUtils.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.ProcessErrorStateInfo> errorList = am.getProcessesInErrorState();
        if (errorList == null) {
            return false;
        }

        for (ActivityManager.ProcessErrorStateInfo errorInfo : errorList) {
            if (errorInfo == null) {
                continue;
            }
            if (TextUtils.isEmpty(errorInfo.processName)) {
                continue;
            }
            if (!errorInfo.processName.startsWith(ProcessUtils.getProcessName())) {
                continue;
            }

            if (errorInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                final ANRStat stat = new ANRStat();
                stat.process = errorInfo.processName;
                stat.shortMessage = errorInfo.shortMsg;
                stat.longMessage = errorInfo.longMsg;
                stat.tag = errorInfo.tag;
                stat.isBackground = AppUtils.isInBackground();
                // The stack comes from the main looper's thread, not from the sampled looper.
                final Thread mainThread = Looper.getMainLooper().getThread();
                stat.stackTraceElements = mainThread.getStackTrace();
                stat.threadState = mainThread.getState().name();
                dispatchEvent(stat);
            }
        }
        return true;
    }

    private ArrayList<BlockStat> obtainStatList() {
        ArrayList<BlockStat> list = statPool.acquire();
        if (list == null) {
            list = new ArrayList<>(12);
        }
        return list;
    }

    private void fillMemInfo(@NonNull BlockStat stat) {
        if (Apm.requireInstance().getConfig().isMemInfoCollectDisabled()) {
            return;
        }
        // Only collect mem info when In Block status
        final String threadState = stat.threadState;
        if (threadState != null && isBlockedState(threadState)) {
            stat.memInfo = MapFormatter.mapToString(MemoryInfoCollector.collect());
        }
    }

    /**
     * Recycles and removes every stat before returning the list, so a reused list always starts
     * empty.
     */
    private void recycleStats(ArrayList<BlockStat> stats) {
        if (stats.size() > 0) {
            Iterator<BlockStat> iterator = stats.iterator();
            while (iterator.hasNext()) {
                BlockStat stat = iterator.next();
                // recycle first
                stat.recycle();
                // remove then
                iterator.remove();
            }
        }
        statPool.release(stats);
    }

    public final void start() {
        if (started) {
            return;
        }

        started = true;

        Message message = Message.obtain();
        message.what = 1;
        message.obj = obtainStatList();
        // arg1 is this run's offset from startTimeMs, which case 3 subtracts to get the block
        // length so far. Example: base 1000 and start at 1500 give arg1 500; a sample at 6500
        // gives 6500 - 1000 - 500 = 5000 ms, an ANR.
        message.arg1 = startOffsetMs = (int) (SystemClock.elapsedRealtime() - startTimeMs);
        pendingStats = message.obj;

        // Throws NullPointerException if createHandler() has not run yet.
        handler.sendMessage(message);
    }

    public final void stop() {
        if (!started) {
            return;
        }

        started = false;
        Message message = Message.obtain();
        message.what = 2;
        // arg2 is the run length checked in case 2: base 1000, offset 500 and now 1800 give 300
        // ms.
        message.arg2 = (int) (SystemClock.elapsedRealtime() - startOffsetMs - startTimeMs);
        message.obj = pendingStats;
        handler.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes 1 to 3 need the stat list in obj; code 4 is sent as an empty message.
        if (msg.obj == null && msg.what != 4) {
            Log.w("AbstractStackSampler", "message't obj is null");
            return true;
        }
        switch (msg.what) {
            case 1: {
                if (sampling) {
                    return true;
                }

                sampling = true;
                // A new run cancels error polling left by an earlier ANR.
                msg.getTarget().removeMessages(4);

                // Message.obtain(msg) copies obj and arg1, so every sample message carries the
                // same list and start offset.
                Message next = Message.obtain(msg);
                next.what = 3;
                msg.getTarget().sendMessageDelayed(next, getStartDelay());
            }
            break;
            case 2: {
                if (!sampling) {
                    return true;
                }

                sampling = false;
                // Drops queued sample and stop messages for this list, so none touch it after it
                // is recycled.
                msg.getTarget().removeMessages(3, msg.obj);
                msg.getTarget().removeMessages(2, msg.obj);
                final ArrayList<BlockStat> stats = (ArrayList<BlockStat>) msg.obj;
                if (msg.arg2 > getBlockThreshold()) {
                    // The list goes back to the pool only after onBlockStats() returns, on the
                    // executor thread rather than the sampler thread.
                    AnalyzeExecutor.getImpl().execute(new Runnable() {
                        @Override
                        public void run() {
                            onBlockStats(stats);
                            recycleStats(stats);
                        }
                    });
                } else {
                    recycleStats(stats);
                }
            }
            break;
            case 3: {
                if (!sampling) {
                    return true;
                }

                final Thread thread = looper.getThread();
                BlockStat stat = BlockStat.obtain();
                stat.activity = AppUtils.getCurrentActivityName();
                stat.stackTraceElements = thread.getStackTrace();
                stat.threadState = thread.getState().name();
                stat.recordTime = SystemClock.elapsedRealtime();
                // Elapsed time since this run started, using the offset carried in arg1; start()
                // shows a worked example.
                final int blockMs = (int) (SystemClock.elapsedRealtime() - startTimeMs - msg.arg1);

                final boolean isANR = blockMs >= 5000;

                if (isANR) {
                    stat.isANR = true;
                }

                ArrayList<BlockStat> pendingStats = (ArrayList<BlockStat>) msg.obj;
                pendingStats.add(stat);

                Message next = Message.obtain(msg);
                // An ANR ends the run at once with a stop that carries blockMs, then starts
                // polling the system error state.
                if (isANR) {
                    next.what = 2;
                    next.arg2 = blockMs;
                    msg.getTarget().sendMessage(next);
                    msg.getTarget().sendEmptyMessage(4);
                } else {
                    next.what = 3;
                    msg.getTarget().sendMessageDelayed(next, getSampleDelay());
                }
            }
            break;
            case 4:
                // Polls every second until collectAnrStats() returns true or a new run starts.
                if (!collectAnrStats()) {
                    msg.getTarget().sendEmptyMessageDelayed(4, 1000L);
                }
                break;
        }
        return true;
    }


    protected abstract int getSampleDelay();

    protected abstract int getStartDelay();

    protected abstract int getBlockThreshold();

    /**
     * Runs on the AnalyzeExecutor thread; every stat in the list is recycled right after it
     * returns, so none may be kept.
     */
    protected abstract void onBlockStats(ArrayList<BlockStat> stats);


    public boolean isRunning() {
        return started;
    }

    /**
     * Repeated calls keep the first handler; getLooper() waits until the sampler thread's looper
     * is ready.
     */
    void createHandler() {
        if (handler == null) {
            handler = new Handler(samplerThread.getLooper(), this);
        }
    }

    /**
     * Drops null stats, stats seen while a debugger is attached, stats below the config threshold
     * and stats whose shouldIgnore() is true. The rest get memory info and are either reported
     * later from DumpCallback on a new dump thread or dispatched right away.
     */
    protected void reportBlock(BlockStat stat) {
        if (stat == null) {
            return;
        }

        if (Debug.isDebuggerConnected()) {
            return;
        }

        if (stat.blockTime < config.getThresholdMillis()) {
            return;
        }

        if (stat.shouldIgnore()) {
            return;
        }
        fillMemInfo(stat);
        if (needsDump(stat)) {
            new Thread(new DumpStackTask(this, stat), "Thread-DumpStack").start();
        } else {
            stat.blockDumpTAG = 0;
            dispatchEvent(stat);
        }
    }

    protected final int getSampleInterval() {
        return sampleInterval;
    }

    /**
     * Never dumps unless xcrash.TraceDumper.isAvailable() returns true.
     */
    private boolean needsDump(BlockStat stat) {
        if (!xcrash.TraceDumper.isAvailable()) {
            return false;
        }
        // Configuration may force a dump for every block
        if (Apm.requireInstance().getConfig().isAlwaysDumpStack()) {
            return true;
        }
        // Block in Native lock, Dump stack
        // Only when the sample is an ANR
        return stat.isANR && (stat.isBlockedInNativeMethod() || isBlockedState(stat.threadState));
    }

    /**
     * Calls AnrReportCollect.blockMainThread by reflection; if the class or method is absent or
     * the call throws, the exception is printed and ignored.
     */
    private void notifyAnrCollect(final MonitorEvent event) {
        try {
            Class<?> clazz = Class.forName("sg.bigo.apm.plugins.anr.AnrReportCollect");
            Method blockMainThread = clazz.getDeclaredMethod("blockMainThread", MapConvertible.class);
            blockMainThread.setAccessible(true);
            blockMainThread.invoke(null, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the sampler, executor and dump threads; the reflective call runs for every
     * event, even when no UiBlockMonitor is installed.
     */
    void dispatchEvent(final MonitorEvent event) {

        UiBlockMonitor plugin = Apm.requireInstance().getPlugin(UiBlockMonitor.class);
        if (plugin != null) {
            plugin.onEvent(event);
        }

        notifyAnrCollect(event);

    }

    private boolean isBlockedState(String state) {
        return state.equals(Thread.State.BLOCKED.toString()) ||
                state.equals(Thread.State.TIMED_WAITING.toString()) ||
                state.equals(Thread.State.WAITING.toString());
    }


    /**
     * Joins the method names of the top four frames with no separator: frames a, b, c, d, e give
     * "abcd". Null gives an empty string, and shorter stacks give fewer names.
     */
    protected final String summarizeStack(StackTraceElement[] stackTraceElements) {
        if (stackTraceElements == null) {
            return "";
        }

        methodNameBuilder.setLength(0);

        for (int i = 0; i < stackTraceElements.length; i++) {
            if (i == 4) {
                break;
            }
            methodNameBuilder.append(stackTraceElements[i].getMethodName());
        }
        return methodNameBuilder.toString();
    }
}
