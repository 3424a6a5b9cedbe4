/*
 * Turns an asynchronous producer into a blocking call: get starts the producer with a callback
 * that offers the result into a one-slot queue, then waits on that queue up to the timeout. A null
 * result, a timeout or an interruption yields the non-null default value. Exceptions thrown by
 * produce propagate from get.
 */
package sg.bigo.bigohttp.util;

import androidx.annotation.NonNull;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import sg.bigo.bigohttp.Callback;

public class BlockingCallback<T, E extends Exception> {
    private final T defaultValue;
    private final long timeoutMillis;
    /**
     * Holds at most one result and is kept across get calls; offer drops further results while a
     * value is waiting.
     */
    private BlockingQueue<T> queue = new ArrayBlockingQueue<>(1);
    private Producer<T, E> producer;

    public interface Producer<T, E extends Exception> {
        void produce(Callback<T> callback) throws E;
    }

    public BlockingCallback(Producer<T, E> producer, @NonNull T defaultValue, long timeoutMillis) {
        this.producer = producer;
        this.defaultValue = defaultValue;
        this.timeoutMillis = timeoutMillis;
    }

    // Waits up to timeoutMillis for the producer's result, falling back to defaultValue
    public T get() throws E {
        this.producer.produce(new Callback<T>() {
            @Override
            public void onResult(T t) {
                BlockingQueue<T> blockingQueue = BlockingCallback.this.queue;
                if (t == null) {
                    t = BlockingCallback.this.defaultValue;
                }
                // offer returns at once instead of blocking the producer's thread when the slot is
                // full.
                blockingQueue.offer(t);
            }
        });
        try {
            T result = this.queue.poll(this.timeoutMillis, TimeUnit.MILLISECONDS);
            if (result == null) {
                result = this.defaultValue;
            }
            return result;
        } catch (InterruptedException unused) {
            return this.defaultValue;
        }
    }
}
