package sg.bigo.webcache.cache.common.task;

import sg.bigo.webcache.cache.utils.task.TaskExecutor;

/** A named web-app task: execute() runs run() on the web cache's worker, or on a new thread when asked. */
public abstract class BaseTask implements Runnable {
    protected final String name;
    private final boolean executeInNewThread;

    public BaseTask(String name, boolean executeInNewThread) {
        this.name = name;
        this.executeInNewThread = executeInNewThread;
    }

    public void execute() {
        TaskExecutor.execute(this, executeInNewThread, name);
    }
}
