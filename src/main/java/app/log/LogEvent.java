/*
 * Mutable log record recycled through a shared synchronized pool built with a bound of 64; obtain
 * reuses a pooled instance or allocates one when the pool hands back none.
 */
package app.log;

class LogEvent
{

	// ==================================
	// internal  variables
	// ==================================
	private static ObjectPool<LogEvent> POOL = new SyncObjectPool<>(64);

	public int level;
	public String tag;
	public String message;

	public static LogEvent obtain(int level, String tag, String message) {
		LogEvent e = LogEvent.POOL.acquire();
		if (e == null) {
			e = new LogEvent();
		}

		e.level = level;
		e.tag = tag;
		e.message = message ;
		return e;
	}


	public void recycle()
	{
		LogEvent.POOL.release(this);
	}
}
