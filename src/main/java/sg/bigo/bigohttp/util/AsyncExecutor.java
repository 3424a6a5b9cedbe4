/*
 * Runs tasks on a shared thread pool created on first use under a class lock; idle threads, core
 * ones included, end after 10 seconds.
 */
package sg.bigo.bigohttp.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncExecutor {
    private static ThreadPoolExecutor executor;

    public static void execute(Runnable runnable) {
        ensureExecutor();
        executor.execute(runnable);
    }

    private static synchronized void ensureExecutor() {
        if (executor == null) {
            // Core size is processors minus one, clamped to 2..4: 8 processors give 4, with a
            // maximum of 9. The unbounded queue keeps the pool at its core size.
            int max = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4));
            executor = new ThreadPoolExecutor(max, (max * 2) + 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue());
            executor.allowCoreThreadTimeOut(true);
        }
    }
}
