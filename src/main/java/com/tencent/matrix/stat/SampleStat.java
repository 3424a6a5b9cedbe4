/*
 * Accumulates a call count and running total for one tagged sample at a nesting depth, printed as
 * comma-separated fields or an indented line.
 */
package com.tencent.matrix.stat;

import androidx.annotation.NonNull;

public class SampleStat {
    public int tag;
    /**
     * Starts at 1 because the constructor's start value counts as the first sample.
     */
    public int count = 1;
    public int total;
    public int depth;

    public SampleStat(int tag, int start, int depth) {
        this.tag = tag;
        this.total = start;
        this.depth = depth;
    }

    @NonNull
    @Override
    public String toString() {
        return "" + depth +
                "," + tag +
                "," + count +
                "," + total;
    }

    public void record(long total) {
        this.count++;
        this.total += total;
    }

    public String format() {
        StringBuilder sb = new StringBuilder();
        // One dot per depth level, e.g. depth 2, tag 5, count 3, total 40 gives "..5 3 40".
        for (int i = 0; i < depth; i++) {
            sb.append('.');
        }
        return sb.toString() + tag + " " + count + " " + total;
    }
}
