package sg.bigo.sdk.antisdk.callback;

/**
 * The scheduler which use to schedule a task.
 */
public interface TaskScheduler {

    /**
     * Schedule a task after a specific delay time.
     * @param task the task to run
     * @param delayInMills delay in milliseconds
     */
    void postDelayed(Runnable task, long delayInMills) throws Throwable;

}
