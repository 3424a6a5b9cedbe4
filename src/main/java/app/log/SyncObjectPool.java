/*
 * Wraps the inherited acquire and release in blocks synchronized on one private lock, so
 * concurrent threads use the pool one at a time.
 */
package app.log;

import androidx.annotation.NonNull;

public class SyncObjectPool<T> extends BoundedPool<T>
{
	private final Object lock = new Object();


	public SyncObjectPool(int maxInstances)
	{
		super(maxInstances);
	}


	@Override
	public T acquire()
	{
		synchronized(this.lock) {
			return super.acquire();
		}
	}


	@Override
	public boolean release(@NonNull T o)
	{
		synchronized(this.lock) {
			return super.release(o);
		}
	}
}
