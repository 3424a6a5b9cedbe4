/*
 * Fixed-capacity LIFO pool: release pushes onto the end of an array and acquire pops the most
 * recently released instance. SynchronizedPool wraps both calls in a lock for use across threads.
 */
package sg.bigo.apm.common;

import android.util.Log;

import androidx.annotation.NonNull;

public class SimplePool<T> implements ObjectPool<T> {

    public SimplePool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        //为对象池分配大小
        this.pool = new Object[maxPoolSize];
    }

    private boolean isInPool(@NonNull T instance) {
        // Scans only the filled slots, comparing by reference, so each release costs time
        // proportional to size.
        for (int i = 0; i < size; ++i) {
            // 与池中对象按引用比较
            if (pool[i] == instance) {
                return true;
            }
        }
        return false;
    }

    //保存对象的数组
    private final Object[] pool;

    //当前对象池大小
    private int size;

    @Override
    public T acquire() {
        if (size > 0) {
            final int lastPooledIndex = size - 1;
            // 拿出对象池尾部对象
            @SuppressWarnings("unchecked")
            T instance = (T) pool[lastPooledIndex];
            // Clearing the slot drops the pool's reference to the handed-out object.
            pool[lastPooledIndex] = null;
            // 把大小减少一个
            size--;
            return instance;
        }
        return null;
    }

    @Override
    public boolean release(@NonNull T instance) {
        if (instance == null) {
            return false;
        }
        // Releasing an instance that is already pooled throws rather than returning false.
        if (isInPool(instance)) {
            Log.w("Pools", "isInPool:" + instance.toString());
            throw new IllegalStateException("Already in the pool!");
        }
        // When the pool is full the instance is not kept; e.g. with capacity 2 holding a and b,
        // releasing c returns false and the next acquire gives b.
        if (size < pool.length) {
            // 把对象放入尾部
            pool[size] = instance;
            size++;
            return true;
        }
        return false;
    }
}
