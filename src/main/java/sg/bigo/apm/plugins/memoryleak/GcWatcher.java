/*
 * Runs callbacks after each garbage collection. A sentinel object held only through a weak
 * reference gets finalized once the collector reclaims it, and its finalizer runs every registered
 * Runnable and then arms the next sentinel. register and unregister edit the shared list under its
 * own lock.
 */
package sg.bigo.apm.plugins.memoryleak;

import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GcWatcher {

  private static final ArrayList<Runnable> callbacks = new ArrayList<>();

  public static void unregister(Runnable callback) {
    synchronized (callbacks) {
      callbacks.remove(callback);
    }
  }

  public static void register(Runnable callback) {
    synchronized (callbacks) {
      callbacks.add(callback);
    }
  }

  static WeakReference<GcSentinel> sentinelRef = new WeakReference<>(new GcSentinel());
  static long lastFinalizeTime;
  /**
   * Reused across collections; toArray returns a bigger array when more callbacks exist, and a
   * longer array gets a null after the last copied element, hence the null check below.
   */
  static Runnable[] callbackSnapshot = new Runnable[1];

  // Only weakly reachable: each GC finalizes it, which runs the registered callbacks and re-arms a new sentinel.
  static final class GcSentinel {
    @Override
    protected void finalize() {
      lastFinalizeTime = SystemClock.uptimeMillis();
      synchronized (callbacks) {
        // Callbacks run from this copy outside the lock, so a callback can unregister itself
        // mid-loop without disturbing the list being read.
        callbackSnapshot = callbacks.toArray(callbackSnapshot);
      }
      for (int i = 0; i < callbackSnapshot.length; i++) {
        if (callbackSnapshot[i] != null) {
          callbackSnapshot[i].run();
        }
      }
      // Re-arms the sentinel so the next collection triggers the callbacks again.
      sentinelRef = new WeakReference<>(new GcSentinel());
    }
  }
}
