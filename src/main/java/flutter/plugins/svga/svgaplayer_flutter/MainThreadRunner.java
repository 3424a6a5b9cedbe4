/*
 * Runs a task on the Android main thread: inline when the caller is already there, otherwise
 * posted to a main-looper handler.
 */
package flutter.plugins.svga.svgaplayer_flutter;

import android.os.Handler;
import android.os.Looper;

public class MainThreadRunner {
  public static void runOnMainThread(Runnable runnable) {
    if (isMainThread()) {
      runnable.run();
    } else {
      MainHandlerHolder.mainHandler.post(runnable);
    }
  }

  public static boolean isMainThread() {
    return Looper.getMainLooper() == Looper.myLooper();
  }

  /**
   * The holder class delays creating the handler until the first post from another thread.
   */
  private static class MainHandlerHolder {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
  }
}
