package sg.bigo.apm.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Simple object pooling API
 *
 * @param <T> The pooled type.
 */
 public interface ObjectPool<T> {

    /**
     * @return An instance from the pool if such, null otherwise.
     */
    @Nullable
    T acquire();

    /**
     * Release an instance to the pool.
     *
     * @param instance The instance to release.
     * @return True if the instance was put in the pool, false otherwise.
     */
    boolean release(@NonNull T instance);
}
