package sg.bigo.sdk.blivestat.device;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The stat SDK's one worker thread: tasks run in the order they are posted, delayed ones when due.
 * handler runs on a second thread, for broadcast receivers.
 */
public final class ExecutorHelper {
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "stat-sdk-worker");
        thread.setDaemon(true);
        return thread;
    });
    public static final Handler handler;

    static {
        HandlerThread thread = new HandlerThread("stat-sdk-handler");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** A delayed task that can be cancelled before it runs. */
    public static class ScheduledTask {
        final Future<?> future;

        ScheduledTask(Future<?> future) {
            this.future = future;
        }
    }

    public static final class DelayedTask extends ScheduledTask {
        DelayedTask(Future<?> future) {
            super(future);
        }
    }

    public static Future<?> execute(Runnable task) {
        return executor.submit(task);
    }

    public static DelayedTask schedule(Runnable task, long delayMs) {
        return new DelayedTask(executor.schedule(task, delayMs, TimeUnit.MILLISECONDS));
    }

    public static ScheduledTask postDelayed(Runnable task, long delayMs) {
        return schedule(task, delayMs);
    }

    public static void cancel(ScheduledTask task) {
        if (task != null) {
            task.future.cancel(false);
        }
    }

    public static void cancel(Future<?> future) {
        if (future != null) {
            future.cancel(false);
        }
    }
}
