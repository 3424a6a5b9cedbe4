/*
 * Makes SimplePool usable from several threads by running acquire and release under one private
 * lock, so the duplicate check and the push in release happen atomically with respect to acquire.
 */
package sg.bigo.apm.common;

import androidx.annotation.NonNull;

/**
 * Synchronized pool.
 *
 * @param <T> The pooled type
 */
 public class SynchronizedPool<T> extends SimplePool<T> {
    private final Object lock = new Object();

    /**
     * 每个同步池继承简单池
     */
     public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public T acquire() {
        // 给对象池上锁（当前线程）
        synchronized (lock) {
            return super.acquire();
        }
    }

    @Override
    public boolean release(@NonNull T element) {
        // 给对象池上锁（当前线程）
        synchronized (lock) {
            return super.release(element);
        }
    }
}
