/*
 * Wraps an optional callback scheduler, and creates its own single-thread scheduled executor when
 * none is given. All posting goes through postDelayed, which records any Throwable from the
 * delegate instead of throwing it. shutdown only affects that internal executor.
 */
package sg.bigo.sdk.antisdk.common;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import sg.bigo.sdk.antisdk.event.ExceptionEventCollector;

public class TaskScheduler
{
    private ScheduledExecutorService executorService;
    private sg.bigo.sdk.antisdk.callback.TaskScheduler delegate;
    
    public TaskScheduler(final sg.bigo.sdk.antisdk.callback.TaskScheduler delegate) {
        if (delegate == null) {
            // One thread means internally scheduled tasks run one at a time.
            this.executorService = Executors.newSingleThreadScheduledExecutor();
            this.delegate = new sg.bigo.sdk.antisdk.callback.TaskScheduler() {
                @Override
                public void postDelayed(final Runnable runnable, final long delayMillis) throws Throwable {
                    TaskScheduler.this.executorService.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
                }
            };
        }
        else {
            this.delegate = delegate;
        }
    }
    
    public void post(final Runnable runnable) {
        // A post is just a postDelayed with zero delay.
        this.postDelayed(runnable, 0L);
    }
    
    public void postDelayed(final Runnable runnable, final long delayMillis) {
        try {
            this.delegate.postDelayed(runnable, delayMillis);
        }
        catch (Throwable t) {
            // For example, a task posted after shutdown is rejected by the executor; the error is
            // recorded and the task is dropped.
            ExceptionEventCollector.getInstance().recordException(t);
        }
    }
    
    public void shutdown() {
        // With a caller-supplied delegate executorService is null, so this does nothing. A second
        // call is skipped once the executor is shut down.
        if (this.executorService != null && !this.executorService.isShutdown()) {
            this.executorService.shutdown();
        }
    }
}
