package sg.bigo.webcache.cache.utils.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sg.bigo.common.thread.NamedThreadFactory;

/** The web cache's worker thread for its tasks. */
public final class TaskExecutor {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new NamedThreadFactory("webcache-task", 3));

    private TaskExecutor() {
    }

    public static void execute(Runnable task, boolean newThread, String name) {
        if (newThread) {
            new Thread(task, name).start();
        } else {
            WORKER.execute(task);
        }
    }
}
