package sg.bigo.webcache.cache.utils.task;

/** A named preload task: execute() runs process() on the web cache's worker, or on a new thread when asked. */
public abstract class BaseTask {
    protected final String taskName;
    private final boolean background;

    public BaseTask(String taskName, boolean background) {
        this.taskName = taskName;
        this.background = background;
    }

    public abstract void process();

    public void execute() {
        TaskExecutor.execute(this::process, background, taskName);
    }
}
