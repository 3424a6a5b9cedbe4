package sg.bigo.core.task;

import bolts.Task;

import java.util.concurrent.CancellationException;

public class TaskUtils {

    /**
     * Throws {@link java.util.concurrent.CancellationException} if the task is cancelled, and
     * {@link IllegalStateException} if the task failed.
     */
    public static void throwIfCancelledOrFailed(Task task) throws CancellationException {
        // Cancellation is checked before failure. A faulted task's error is kept as the cause, and
        // a task that succeeded returns without throwing.
        if (task.isCancelled()) {
            throw new CancellationException("cancel");
        }
        if (task.isFaulted()) {
            throw new IllegalStateException("Task fail,", task.getError());
        }
    }
}
