/*
 * Runs crash-module work on one shared scheduled pool with two core threads, either at once
 * through execute or after a delay through schedule.
 */
package sg.bigo.crashreporter.base;

import androidx.annotation.RestrictTo;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import sg.bigo.common.MainThreadUtils;
import sg.bigo.common.thread.NamedThreadFactory;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CrashExecutor {

    private static final ScheduledThreadPoolExecutor executor =
            new ScheduledThreadPoolExecutor(2,
                    new NamedThreadFactory("CrashModuleExecutors", 5));

    public static void prestartThreads() {
        // The core threads are started ten seconds later on the main thread rather than at once,
        // and any failure there is dropped.
        MainThreadUtils.postDelayed(10 * 1000, new Runnable() {
            @Override
            public void run() {
                try {
                    executor.prestartAllCoreThreads();
                } catch (Throwable ignore) {}
            }
        });
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Returns the future so that a caller can cancel the delayed task.
     */
    public static ScheduledFuture schedule(long delayMillis, Runnable task) {
        return executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
