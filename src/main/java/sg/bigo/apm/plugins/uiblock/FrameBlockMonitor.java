/*
 * Ties stack sampling to frames. Each frame callback stops a running collector, starts it again
 * and posts itself 300 ms later, so sampling restarts every time a frame gets through. stop only
 * clears the flag, and the next callback exits without restarting.
 */
package sg.bigo.apm.plugins.uiblock;

import android.os.Build;
import android.util.Log;
import android.view.Choreographer;

import androidx.annotation.RequiresApi;

public final class FrameBlockMonitor {
    
    private StackSampler collector;
    private boolean started = false;
    private Choreographer choreographer;

    public FrameBlockMonitor(StackSampler collector) {
        this.collector = collector;
    }

    public void stop() {
        started = false;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void start() {
        // Calling start twice is harmless, because only the first call posts the callback.
        if (started) {
            return;
        }
        started = true;
        // Choreographer.getInstance throws on a thread without a Looper; that case is logged and
        // no callback is posted.
        try {
            choreographer = Choreographer.getInstance();
        } catch (Throwable e) {
            Log.e("BlockCollector", "Choreographer instance created failed : " + e.getMessage());
            choreographer = null;
        }
        if (choreographer != null) {
            choreographer.postFrameCallback(new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    // The collector is stopped before the started check, so the callback after
                    // stop() also stops sampling.
                    if (collector.isRunning()) {
                        collector.stop();
                    }
                    if (!started) {
                        return;
                    }
                    collector.start();
                    // The callback keeps itself going by re-posting 300 ms ahead for as long as
                    // started stays true.
                    choreographer.postFrameCallbackDelayed(this, 300);
                }
            });
        }
    }
}
