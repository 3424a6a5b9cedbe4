package app.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An object pool that maintains a pool of instances.
 */
public interface ObjectPool<T>
{

	/**
	 * Acquire an object from the pool.
	 */
	@Nullable
	T acquire();


	/**
	 * Release an object to the pool.
	 */
	boolean release(@NonNull T o);
}
