/*
 * A weak reference to a tracked object that also carries its map key, class name and creation
 * time. Because it is registered with a queue, LeakMonitor can find it and drop its map entry
 * after the object is collected.
 */
package sg.bigo.apm.plugins.memoryleak;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import sg.bigo.apm.common.UptimeClock;

public final class LeakReference extends WeakReference<Object> {

  public final String key;
  public final String className;
  public final long createdAt;
  /**
   * Zero until LeakMonitor reports the entry, at which point it gets the report time.
   */
  public volatile long retainedAt;

  LeakReference(Object referent, String key,
                       String className, String page, ReferenceQueue<Object> queue) {
    // Creation time defaults to the current UptimeClock value, the same clock LeakMonitor uses to
    // judge age.
    this(referent, key, className, page, UptimeClock.now(), queue);
  }

  LeakReference(Object referent, String key, String className,
                       String page, long createdAt, ReferenceQueue<Object> queue) {
    super(referent, queue);
    this.key = key;
    this.className = className;
    this.createdAt = createdAt;
  }
}
