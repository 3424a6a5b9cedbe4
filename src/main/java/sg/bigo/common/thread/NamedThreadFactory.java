/*
 * Wraps the platform default thread factory so each new thread is named prefix-N and set to one
 * fixed priority. N comes from a counter owned by this factory that starts at 0, so prefix "io"
 * yields io-0, io-1 and so on.
 */
package sg.bigo.common.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A ThreadFactory that creates threads named with a prefix and a counter, at a given priority.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCounter;
    private final ThreadFactory defaultFactory;

    private final String namePrefix;
    private final int priority;

    public NamedThreadFactory(String namePrefix, int priority) {
        this.threadCounter = new AtomicInteger(0);
        this.defaultFactory = Executors.defaultThreadFactory();

        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = defaultFactory.newThread(r);
        // getAndIncrement is atomic, so threads created at the same time by one factory still get
        // distinct numbers.
        thread.setName(namePrefix + "-" + threadCounter.getAndIncrement());
        // Thread.setPriority throws IllegalArgumentException when the value lies outside
        // MIN_PRIORITY..MAX_PRIORITY.
        thread.setPriority(priority);
        return thread;
    }
}
