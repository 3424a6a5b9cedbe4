/*
 * Detects destroyed activities that the GC fails to reclaim. Each destroy stores a LeakReference
 * under a random UUID key. In dev or test config, it also registers a CheckRetainedTask with
 * GcWatcher and schedules a GC trigger after 1s and a scan after 5s on a detect thread. When a
 * collection happens, the task records lastGcTime and calls checkLeaks. checkLeaks first drops
 * entries whose activity was reclaimed, then dispatches a LeakStat for each entry that predates
 * that collection and is older than 5s.
 */
package sg.bigo.apm.plugins.memoryleak;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import sg.bigo.apm.Apm;
import sg.bigo.apm.base.ApmPlugin;
import sg.bigo.apm.common.ActivityTracker;
import sg.bigo.apm.common.AppUtils;
import sg.bigo.apm.common.UptimeClock;

public class LeakMonitor extends ApmPlugin {

  /**
   * A LeakReference lands here once its activity is collected; removeClearedRefs drains it.
   */
  private static final ReferenceQueue<Object> refQueue = new ReferenceQueue<>();
  /**
   * Written by the lifecycle callback and scanned from both the GC callback and the detect thread,
   * hence the concurrent map.
   */
  private static final Map<String, LeakReference> refs = new ConcurrentHashMap<>();

  private static HandlerThread detectThread = null;
  private static Handler handler = null;
  private static boolean checking = false;
  /**
   * Written inside GC callbacks on the finalizer thread and read by scans on the detect thread.
   */
  private volatile long lastGcTime;

  private Runnable gcRunnable = new Runnable() {
    @Override
    public void run() {
      triggerGc();
    }
  };

  private Runnable scanRunnable = new Runnable() {
    @Override
    public void run() {
      checkLeaks();
    }
  };

  /**
   * Example: an entry created at 10000 with a GC seen at 12000 is reported by a scan at 16000 (age
   * 6000 > 5000). A scan at 14000 keeps it, because its age is only 4000.
   */
  private void checkLeaks() {
    removeClearedRefs();
    if (!refs.isEmpty()) {
      long now = UptimeClock.now();
      List<LeakReference> removeList = new LinkedList<>();
      for (Iterator<Map.Entry<String, LeakReference>> it = refs.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry<String, LeakReference> entry = it.next();
        LeakReference ref = entry.getValue();
        if (ref == null) {
          it.remove();
          continue;
        }
        // Requiring a GC after creation means the object has survived at least one collection
        // while only weakly reachable.
        long lastGc = lastGcTime;
        long createdAt = ref.createdAt;
        if (lastGc > createdAt && (now - createdAt) > 5000) {
          it.remove();
          removeList.add(ref);
        }
      }
      // Reporting happens after the walk, so the entries are already out of refs. Release config
      // sends only the class name, while other configs also attach the reference.
      for (LeakReference ref : removeList) {
        ref.retainedAt = now;
        LeakStat leakStat = Apm.requireInstance().getConfig().isRelease() ? new LeakStat(ref.className) : new LeakStat(ref);
        Apm.requireInstance().getHandlerRegistry().dispatchAsync(this, leakStat);
      }
    }
  }

  /**
   * Detection defaults to on when the plugin has no config or the "memory-leak" key is absent.
   */
  private boolean isEnabled() {
    JSONObject config = Apm.requireInstance().getConfig().getPluginData(getName());
    if (config != null) {
      return config.optBoolean("memory-leak", true);
    } else {
      return true;
    }
  }

  /**
   * poll never blocks, so this only drains what the collector has already enqueued.
   */
  private void removeClearedRefs() {
    Reference ref;
    while ((ref = refQueue.poll()) != null) {
      LeakReference leakRef = (LeakReference) ref;
      Log.d("MemoryLeakPlugin", "remove " + leakRef.className);
      refs.remove(leakRef.key);
    }
  }

  private void triggerGc() {
    MemoryGcTrigger.INSTANCE.triggerGc();
  }

  @Override
  public boolean init(Context context) {
    if (isEnabled()) {
      AppUtils.registerLifecycleCallbacks(new ActivityTracker() {
        @Override
        public void onDestroyedActivity(Activity activity) {
          String key = trackRef(activity, activity.getClass().getName() + "");

          // Only dev and test configs start the detect thread and schedule GC triggers and scans.
          if (Apm.requireInstance().getConfig().isDev() || Apm.requireInstance().getConfig().isTest()) {
            // Created lazily on the first destroy, then shared through static fields.
            if (detectThread == null) {
              detectThread = new HandlerThread("MemoryLeakPlugin-detect");
              detectThread.start();
            }
            if (handler == null) {
              handler = new Handler(detectThread.getLooper());
            }

            if (checking) {
              return;
            }
            GcWatcher.register(new CheckRetainedTask(key));
            // Only the GC trigger is coalesced: a burst of destroys yields one GC 1s after the
            // last, while each destroy still posts its own scan.
            handler.removeCallbacks(gcRunnable);
            handler.postDelayed(gcRunnable, 1000);
            handler.postDelayed(scanRunnable, 5000);
          }
        }
      });
      return true;
    } else {
      return false;
    }
  }

  /**
   * The returned key is what CheckRetainedTask carries for logging.
   */
  private String trackRef(Object obj, String page) {
    String key = UUID.randomUUID().toString();
    LeakReference ref = new LeakReference(obj, key, obj.getClass().getName(), page, refQueue);
    refs.put(key, ref);
    return key;
  }
  
  @Override
  public void run() {

  }

  @NonNull
  @Override
  public String getName() {
    return "MemoryLeakPlugin";
  }

  private class CheckRetainedTask implements Runnable {

    private String refKey;

    CheckRetainedTask(String refKey) {
      this.refKey = refKey;
    }

    @Override
    public void run() {
      Log.i("MemoryLeakPlugin", "CheckRetainedObjectTask: " + refKey);
      // Runs inside GcWatcher's finalizer callback, so this time stamps an actual collection.
      lastGcTime = UptimeClock.now();
      checkLeaks();
      // Each task fires for a single collection; unregistering during the callback works because
      // GcWatcher runs callbacks from a snapshot.
      GcWatcher.unregister(this);
    }
  }
}
