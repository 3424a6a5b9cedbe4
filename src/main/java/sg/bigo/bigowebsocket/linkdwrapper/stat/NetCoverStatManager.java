/*
 * Measures how long the app spends in the foreground and in the background, and how much of each
 * the linkd connection is up, using four StayTimer accumulators driven by elapsedRealtime. start()
 * registers as a connection listener and resumes the timers that match the current foreground and
 * connected flags. After that, setForeground and onLinkdConnChanged pause one side and resume the
 * other, and stop() unregisters and pauses all four. collectStats drains each timer into whole
 * seconds. Each state change checks started without the lock and again inside synchronized(this),
 * so a callback that takes the lock after stop() has finished leaves the timers paused.
 */
package sg.bigo.bigowebsocket.linkdwrapper.stat;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.HashMap;

import sg.bigo.bigowebsocket.linkdwrapper.LinkdConnState;
import sg.bigo.bigowebsocket.utils.Logger;

/**
 * 前后台停留时长和连接时长统计
 */
public class NetCoverStatManager implements LinkdConnState.ConnStateListener {
    /**
     * Foreground time since start(), connected or not; foreConnected counts only the connected
     * part of it, and the two back timers mirror this for the background.
     */
    private StayTimer foreStay = new StayTimer();
    private StayTimer foreConnected = new StayTimer();
    private StayTimer backStay = new StayTimer();
    private StayTimer backConnected = new StayTimer();

    /**
     * setForeground updates this even while stopped, so start() resumes the correct side.
     */
    private volatile boolean foreground = false;
    /**
     * This changes only while started: connection events are ignored while stopped, so the last
     * value seen is the one start() uses.
     */
    private volatile boolean connected = false;
    /**
     * These flags are volatile so the unlocked early-exit checks see writes from other threads;
     * each is read again inside the lock before any timer is touched.
     */
    private volatile boolean started = false;

    private LinkdConnState linkd;

    public NetCoverStatManager(@NonNull LinkdConnState connState, boolean isInForeground) {
        this.linkd = connState;
        this.foreground = isInForeground;
    }

    @Override
    public void onLinkdConnChanged(int state) {
        if (!started) {
            return;
        }

        // State 2 is the only value counted as connected; every other state pauses the connected
        // timer of the current side.
        boolean connected = (state == 2);
        // Duplicate notifications return here, before the lock is taken.
        if (this.connected == connected) {
            return;
        }

        this.connected = connected;
        synchronized (this) {
            if (!started) {
                return;
            }

            // Only the connected timer of the current foreground or background side is switched;
            // the stay timers are not touched.
            if (this.connected) {
                if (foreground) {
                    foreConnected.resume();
                } else {
                    backConnected.resume();
                }
            } else {
                if (foreground) {
                    foreConnected.pause();
                } else {
                    backConnected.pause();
                }
            }
        }
    }

    /**
     * Pausing folds any running segment into the totals, which stay until collectStats takes them;
     * a second stop only logs.
     */
    public void stop() {
        if (!started) {
            Logger.logDebug("NetCoverStatManager stop failed, because it's already stopped");
            return;
        }

        synchronized (this) {
            if (started) {
                started = false;
                linkd.removeListener(this);

                foreStay.pause();
                foreConnected.pause();
                backStay.pause();
                backConnected.pause();
            }
        }
    }

    /**
     * Resumes the stay timer of the current side, plus its connected timer if the link is already
     * up. For example, foreground and connected resumes foreStay and foreConnected while both back
     * timers stay paused.
     */
    public void start() {
        if (started) {
            Logger.logDebug("NetCoverStatManager start failed, because it's already started");
            return;
        }

        synchronized (this) {
            if (!started) {
                started = true;

                linkd.addListener(this);

                //update state
                if (foreground) {
                    foreStay.resume();
                    if (connected) {
                        foreConnected.resume();
                    }
                } else {
                    backStay.resume();
                    if (connected) {
                        backConnected.resume();
                    }
                }
            }
        }
    }

    /**
     * Synchronized with the state changes so no timer is drained mid-switch. Each value is
     * milliseconds divided by 1000 with the remainder dropped: 7,999 ms reports "7", and the 999
     * ms is lost because takeTotal zeroes the total.
     */
    public synchronized HashMap<String, String> collectStats() {
        HashMap<String, String> statsMap = new HashMap<>();

        statsMap.put("foreStay", String.valueOf(foreStay.takeTotal() / 1000));
        statsMap.put("foreConnected", String.valueOf(foreConnected.takeTotal() / 1000));
        statsMap.put("backStay", String.valueOf(backStay.takeTotal() / 1000));
        statsMap.put("backConnected", String.valueOf(backConnected.takeTotal() / 1000));

        return statsMap;
    }

    /**
     * The flag is stored before the started check, so a switch made while stopped still decides
     * which side start() resumes.
     */
    public void setForeground(boolean foreground) {
        if (this.foreground == foreground)
            return;

        this.foreground = foreground;

        if (!started) {
            return;
        }

        synchronized (this) {
            if (!started)
                return;

            // The old side is paused before the new side resumes, so the two stay timers never run
            // at the same time.
            if (foreground) {
                backStay.pause();
                backConnected.pause();
                foreStay.resume();

                if (connected) {
                    foreConnected.resume();
                }
            } else {
                foreStay.pause();
                foreConnected.pause();
                backStay.resume();

                if (connected) {
                    backConnected.resume();
                }
            }
        }
    }

    /**
     * An accumulator in which startMillis 0 means paused and a positive value is the
     * elapsedRealtime at which the running segment began.
     */
    static class StayTimer {
        long totalMillis;
        long startMillis;

        /**
         * Does nothing when already paused, so pausing twice never counts a segment twice.
         */
        void pause() {
            if (startMillis == 0)
                return;

            long currentTime = SystemClock.elapsedRealtime();
            totalMillis += currentTime - startMillis;
            startMillis = 0;
        }

        /**
         * Does nothing when already running, so the segment start is not moved forward and no time
         * is dropped.
         */
        void resume() {
            if (startMillis > 0)
                return;

            startMillis = SystemClock.elapsedRealtime();
        }

        /**
         * Returns the total including the running segment, then restarts that segment at the
         * current time and clears the total. For example, a total of 5,000 with 2,000 ms running
         * returns 7,000 and leaves total 0 and startMillis at now.
         */
        long takeTotal() {
            long totalTime = totalMillis;
            if (startMillis > 0) {
                long currentTime = SystemClock.elapsedRealtime();
                totalTime = totalMillis += currentTime - startMillis;
                startMillis = currentTime;
            }

            totalMillis = 0;
            return totalTime;
        }
    }
}
