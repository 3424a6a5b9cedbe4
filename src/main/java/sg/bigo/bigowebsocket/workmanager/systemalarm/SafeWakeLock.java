/*
 * Wraps a PowerManager partial wake lock with synchronized acquire and release that each check
 * isHeld first. Acquiring while already held does nothing, and releasing an unheld lock does
 * nothing instead of throwing. Each instance owns one wake lock created by create.
 */
package sg.bigo.bigowebsocket.workmanager.systemalarm;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import sg.bigo.bigowebsocket.utils.Logger;

public class SafeWakeLock {

	private final PowerManager.WakeLock wakeLock;

	static {
		new SparseArray<>();
	}

	private SafeWakeLock(PowerManager.WakeLock wakeLock, String wakeLockName) {
		this.wakeLock = wakeLock;

		Logger.logTrace("[wakelock]created : " + wakeLock);
	}

	public static SafeWakeLock create(@NonNull Context context) {
		PowerManager manager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// The tag carries the current elapsed time, so locks made at different moments show up
		// under different names.
		String wakeLockName = "[BigoSafeWakeLock:" + SystemClock.elapsedRealtime() + "]";
		PowerManager.WakeLock wakeLock = null;
		if (manager != null) {
			wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockName);
		}
		return new SafeWakeLock(wakeLock, wakeLockName);
	}

	public synchronized void acquire(long timeout) {
		// Because of this guard the lock's reference count never goes above one, so one release
		// frees it; after the timeout expires isHeld is false and the lock can be taken again.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire(timeout);
			Logger.logTrace("[wakelock]acquired : " + wakeLock);
		}
	}

	public synchronized void release() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
			Logger.logTrace("[wakelock]released : " + wakeLock);
		}
	}
}
