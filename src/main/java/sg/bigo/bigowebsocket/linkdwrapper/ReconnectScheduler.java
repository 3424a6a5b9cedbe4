/*
 * Decides when to rerun the reconnect action supplied by LinkdClient and runs it as a Job through
 * WorkScheduler, with at most one pending at a time. Network changes can start it at once or
 * cancel it. ReconnectTask reports the job finished once LinkdConnState reaches 0 or 2.
 */
package sg.bigo.bigowebsocket.linkdwrapper;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import app.jobs.Job;
import sg.bigo.bigowebsocket.utils.Logger;
import sg.bigo.bigowebsocket.utils.WorkScheduler;

public class ReconnectScheduler implements StateListener {

    private LinkdConnState connState;
    private Job reconnectTask;
    private boolean foreground;
    private long lastFastRetryTime;
    private Context context;

    public ReconnectScheduler(@NonNull Context context, @NonNull LinkdConnState connState, @NonNull Runnable action) {
        this.context = context;
        this.connState = connState;
        reconnectTask = new ReconnectTask(action, connState);
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void scheduleReconnect(int reason) {
        long now = SystemClock.elapsedRealtime();
        // Reason 2 always retries after 100 ms; otherwise the first retry in a 30 s window does,
        // and restarts the window. Example: a drop at t=0 retries after 100 ms, and another at
        // t=10 s waits 4 s in the foreground or 150 s in the background.
        boolean immediate = reason == 2 || (now - lastFastRetryTime) > 30 * 1000;
        long delayMs;
        if (immediate) {
            lastFastRetryTime = now;
            delayMs = 100;
            } else {
            if (foreground) {
                delayMs = 4 * 1000;
                } else {
                delayMs = 120 * 1000 + 30 * 1000;
            }
        }
        Logger.logError("ReconnectScheduler postDelay reconnect, delayMs: " + delayMs);
        // Cancelling first keeps only the newest delay pending.
        WorkScheduler.cancel(context, reconnectTask);
        WorkScheduler.schedule(context, reconnectTask, delayMs, foreground);
    }

    public void cancelReconnect() {
        WorkScheduler.cancel(context, reconnectTask);
    }

    @Override
    public void onStateChanged(boolean networkAvailable) {
        if (networkAvailable) {
            // Connection state 0 covers machine states 0 and 1; the task runs directly on the
            // broadcast thread, skipping any delay.
            if (connState.getState() == 0) {
                cancelReconnect();
                reconnectTask.run();
            }
        } else {
            cancelReconnect();
        }
    }

    private static class ReconnectTask implements Job {

        private Runnable action;
        private Job.Callback callback;
        private LinkdConnState connState;

        public ReconnectTask(Runnable action, LinkdConnState connState) {
            this.action = action;
            this.connState = connState;
        }

        @Override
        public void run() {
            if (action == null) return;
            // Each run adds a listener that removes itself at state 0 or 2; state 1 does not
            // finish the job, and if the action changes nothing the listener waits for the next
            // change.
            connState.addListener(new LinkdConnState.ConnStateListener() {
                @Override
                public void onLinkdConnChanged(int connState) {
                    if (connState == 0 || connState == 2) {
                        ReconnectTask.this.connState.removeListener(this);
                        if (callback != null) callback.onFinished();
                        Logger.logError("ReconnectScheduler reconnect finished, current state: " + connState);
                    }
                }
            });
            Logger.logError("ReconnectScheduler start reconnect");
            action.run();
        }

        @Override
        public void setCallback(Job.Callback callback) {
            this.callback = callback;
        }

    }
}
