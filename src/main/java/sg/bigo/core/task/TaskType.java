package sg.bigo.core.task;

/**
 * The pools of {@link AppExecutors}.
 */
public enum TaskType {
    IO,
    BACKGROUND,
    WORK,
    NETWORK
}
