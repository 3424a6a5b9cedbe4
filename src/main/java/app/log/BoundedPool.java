package app.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A pool that keeps at most maxInstances released objects; not thread-safe (SyncObjectPool adds
 * the lock).
 */
public class BoundedPool<T> implements ObjectPool<T>
{
	private final Object[] pool;
	private int size;


	public BoundedPool(int maxInstances)
	{
		if (maxInstances <= 0)
			throw new IllegalArgumentException("maxInstances must be > 0");
		this.pool = new Object[maxInstances];
	}


	@Nullable
	@Override
	@SuppressWarnings("unchecked")
	public T acquire()
	{
		if (this.size == 0)
			return null;
		T o = (T) this.pool[--this.size];
		this.pool[this.size] = null;
		return o;
	}


	@Override
	public boolean release(@NonNull T o)
	{
		for (int i = 0; i < this.size; i++) {
			if (this.pool[i] == o)
				throw new IllegalStateException("Already in the pool!");
		}
		if (this.size == this.pool.length)
			return false;
		this.pool[this.size++] = o;
		return true;
	}
}
