/*
 * Runs background work on one shared scheduled executor with two core threads, created at class
 * load and not shut down here. Its factory gives threads numbered names and sets them to
 * non-daemon and normal priority.
 */
package sg.bigo.sdk.push.util;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ThreadPool {

    private static ScheduledExecutorService executor = Executors.newScheduledThreadPool(2,
        new NamedThreadFactory());

    public static void execute(Runnable r) {
        executor.execute(r);
    }

    /**
     * delay is in milliseconds; the returned future can cancel the task before it runs.
     */
    public static ScheduledFuture schedule(Runnable r, long delay) {
        return executor.schedule(r, delay, TimeUnit.MILLISECONDS);
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        /**
         * Starts at 1, so the first thread's name ends in 1.
         */
        private final AtomicInteger number = new AtomicInteger(1);

        private NamedThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, and otherwise the
            // creating thread's group.
            this.group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            // A stack size of 0 lets the VM use its default.
            Thread thread = new Thread(this.group, runnable, "bigo-push-thread" + number.getAndIncrement(), 0L);
            // A new Thread inherits daemon status and priority from the thread that creates it, so
            // both are reset here so that workers don't depend on whichever thread first submits
            // work.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }

            return thread;
        }
    }
}
