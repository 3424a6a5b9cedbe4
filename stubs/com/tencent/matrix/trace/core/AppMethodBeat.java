// Stand-in for Tencent Matrix's AppMethodBeat (matrix-trace-canary, not served), as the app's fork
// exposes it: i()/o() record method enter/exit while dispatch is on (the Matrix bytecode plugin
// adds such calls to every method; here only the frame monitors make them) into a ring buffer,
// each entry packing enter-flag, method id and uptime ms as upstream does; maskIndex/copyData
// cut the entries recorded since a mark.
package com.tencent.matrix.trace.core;

import android.app.Activity;
import android.os.SystemClock;

import sg.bigo.common.AppContext;

public class AppMethodBeat {
    private static final int BUFFER_SIZE = 100 * 1000;
    private static final long[] sBuffer = new long[BUFFER_SIZE];
    private static int sIndex = 0;
    private static volatile boolean sDispatching = false;
    private static final AppMethodBeat sInstance = new AppMethodBeat();

    public static final class IndexRecord {
        public int index;
        public boolean isValid = true;
        public String source;

        IndexRecord(int index, String source) {
            this.index = index;
            this.source = source;
        }

        public void release() {
            isValid = false;
        }
    }

    public static AppMethodBeat getInstance() {
        return sInstance;
    }

    public static void i(int methodId) {
        if (sDispatching) merge(methodId, true);
    }

    public static void o(int methodId) {
        if (sDispatching) merge(methodId, false);
    }

    private static synchronized void merge(int methodId, boolean isIn) {
        long trueId = (isIn ? 1L << 63 : 0L) | ((long) methodId << 43)
                | (SystemClock.uptimeMillis() & 0x7FFFFFFFFFFL);
        sBuffer[sIndex] = trueId;
        sIndex = (sIndex + 1) % BUFFER_SIZE;
    }

    public static void dispatchBegin() {
        sDispatching = true;
    }

    public static void dispatchEnd() {
        sDispatching = false;
    }

    /** Recording (and so the time base) pauses while no dispatch runs. */
    public static boolean isPauseUpdateTime() {
        return !sDispatching;
    }

    /** The simple name of the activity on top, or "" when there is none. */
    public static String getVisibleScene() {
        Activity top = AppContext.getTopActivity();
        return top == null ? "" : top.getClass().getSimpleName();
    }

    public synchronized IndexRecord maskIndex(String source) {
        return new IndexRecord(sIndex, source);
    }

    /** The entries recorded from the mark up to now, oldest first. */
    public synchronized long[] copyData(IndexRecord start) {
        if (!start.isValid) return new long[0];
        int length = (sIndex - start.index + BUFFER_SIZE) % BUFFER_SIZE;
        long[] data = new long[length];
        for (int i = 0; i < length; i++) {
            data[i] = sBuffer[(start.index + i) % BUFFER_SIZE];
        }
        return data;
    }
}
