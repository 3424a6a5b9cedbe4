package sg.bigo.core.task;

/**
 * The pools of {@link AppExecutors}. Written from its callers: the package lacked it.
 */
public enum TaskType {
    IO,
    BACKGROUND,
    WORK,
    NETWORK
}
