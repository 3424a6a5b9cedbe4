/*
 * Runs a periodic task on one background thread that calls StatisSdk.flush and records when it
 * ran. schedule works out the first delay from the last run so a restart keeps the 15-minute
 * rhythm, scheduleWithDelay ignores calls while already scheduled, and closeNow cancels and clears
 * state so schedule can start again.
 */
package sg.bigo.sdk.blivestat.info.report;

import android.content.Context;
import android.os.SystemClock;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import sg.bigo.common.AppContext;
import sg.bigo.sdk.blivestat.StatisSdk;
import sg.bigo.sdk.blivestat.log.LogRouter;

public class DauScheduler {

    private ScheduledExecutorService executor;

    private ScheduledFuture<?> scheduledFuture;
    /**
     * 当前定时是否为启动状态
     */
    private volatile boolean scheduled = false;
    /**
     * 当前定时上传时间
     */
    private long lastReportTime = 0L;

    private Context context;

    private final Runnable dauTask = new Runnable() {
        @Override
        public void run() {
            if (context == null) {
                context = AppContext.getContext();
            }
            StatisSdk.getInstance().flush();

            // Stamped with elapsedRealtime after flush returns; schedule measures from this value,
            // and 0 means the task has never run.
            lastReportTime = SystemClock.elapsedRealtime();
        }
    };

    private DauScheduler() {
        // A single thread, so runs never overlap.
        executor = Executors.newScheduledThreadPool(1);
    }

    public static DauScheduler getInstance() {
        return DauScheduler.SchedulerHolder.instance;
    }

    /**
     * 返回当前定时任务是否为启动状态
     */
    public boolean isScheduled() {
        return scheduled;
    }

    public long getLastReportTime() {
        return lastReportTime;
    }

    private void scheduleWithDelay(Context context, Runnable command, long initialDelay, long period, TimeUnit timeUnit) {
        if (scheduled) {
            LogRouter.debug("BLiveStatisSDK", "dau scheduleWithDelay is already onScheduled, last schedule time: " + lastReportTime);
            return;
        }

        try {
            // Fixed delay: each period counts from the end of the previous run, not its start.
            scheduledFuture = executor.scheduleWithFixedDelay(command, initialDelay, period, timeUnit);
            this.context = context;
            scheduled = true;
            LogRouter.debug("BLiveStatisSDK", "dau scheduleWithDelay done");
        } catch (Exception e) {
            LogRouter.info("BLiveStatisSDK", "dau scheduleWithDelay failure :" + e.toString());
            // On failure closeNow resets state so a later schedule call can try again.
            closeNow();
        }
    }

    /**
     * 启动一个15分钟执行一次的DAU定时器
     */
    public void schedule(Context context) {
        long delayTime = 0;
        // Example: a last run 5 minutes ago gives an interval of 300000 ms and a first delay of
        // 600000 ms; 15 minutes or more, or no previous run, gives delay 0.
        if (lastReportTime != 0) {
            // 根据上次执行时间计算新的delay时间
            long nowTime = SystemClock.elapsedRealtime();
            long reportIntervalAfterLastReport = nowTime - lastReportTime;
            // 900000毫秒 = 15分钟
            if (reportIntervalAfterLastReport < 900000L) {
                delayTime = 900000L - reportIntervalAfterLastReport;
            }
        }

        scheduleWithDelay(context, dauTask, delayTime, 900000L, TimeUnit.MILLISECONDS);
    }

    public void closeNow() {
        if (scheduledFuture != null) {
            // cancel(false) lets a run already in progress finish rather than interrupting it.
            scheduledFuture.cancel(false);
        }
        scheduled = false;
        scheduledFuture = null;
        context = null;
        LogRouter.info("BLiveStatisSDK", "DAUExecutorScheduled closeNow Call");
    }

    private static class SchedulerHolder {
        private static DauScheduler instance = new DauScheduler();
    }
}
