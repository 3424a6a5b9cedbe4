package sg.bigo.core.task;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import sg.bigo.common.thread.NamedThreadFactory;

/**
 * The app's thread pools, one a {@link TaskType}.
 */
public final class AppExecutors {
    private static final AppExecutors INSTANCE = new AppExecutors();

    private final int coreSize = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
    private final Map<TaskType, ExecutorService> pools = new EnumMap<>(TaskType.class);
    private final ScheduledExecutorService timer =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("app-timer", Thread.NORM_PRIORITY));

    private AppExecutors() {
        for (TaskType type : TaskType.values()) {
            ThreadPoolExecutor pool = new ThreadPoolExecutor(coreSize, coreSize, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("app-" + type.name().toLowerCase(), Thread.NORM_PRIORITY));
            pool.allowCoreThreadTimeOut(true);
            pools.put(type, pool);
        }
    }

    public static AppExecutors get() {
        return INSTANCE;
    }

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    public int getCoreSize() {
        return coreSize;
    }

    public void execute(TaskType type, Runnable task) {
        pools.get(type).execute(task);
    }

    /**
     * Runs the task on the pool of its type once delayMillis have passed.
     */
    public void schedule(final TaskType type, long delayMillis, final Runnable task) {
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                execute(type, task);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    public ExecutorService getExecutor() {
        return pools.get(TaskType.BACKGROUND);
    }

    public ExecutorService ioExecutor() {
        return pools.get(TaskType.IO);
    }

    public ExecutorService backgroundExecutor() {
        return pools.get(TaskType.BACKGROUND);
    }

    public ExecutorService workerExecutor() {
        return pools.get(TaskType.WORK);
    }

    public ExecutorService networkExecutor() {
        return pools.get(TaskType.NETWORK);
    }
}
