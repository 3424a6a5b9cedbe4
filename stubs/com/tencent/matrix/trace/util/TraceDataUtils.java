// Stand-in for Tencent Matrix's TraceDataUtils (not served), with the app's fork's extra
// arguments: rebuilds the call tree of a slow frame from AppMethodBeat entries (each method
// enter/exit pair becomes one item, in call order, with its depth and duration; a repeated call at
// the same depth is merged), trims it, prints it and keys it by its costliest method.
// Items are the tree's SampleStat (tag = method id, total = duration ms, count = merged calls).
package com.tencent.matrix.trace.util;

import com.tencent.matrix.stat.SampleStat;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public final class TraceDataUtils {
    private TraceDataUtils() {}

    public interface IStructuredDataFilter {
        boolean isFilter(long during, int filterCount);

        int getFilterMaxCount();

        void fallback(List<SampleStat> stack, int size);
    }

    private static boolean isIn(long trueId) {
        return ((trueId >> 63) & 0x1) == 1;
    }

    private static int getMethodId(long trueId) {
        return (int) ((trueId >> 43) & 0xFFFFFL);
    }

    private static long getTime(long trueId) {
        return trueId & 0x7FFFFFFFFFFL;
    }

    /**
     * Methods still open at the end of the buffer last until endTime, at most costMs; isStrict
     * skips entries before the first enter.
     */
    public static void structuredDataToStack(long[] buffer, LinkedList<SampleStat> result,
                                             boolean isStrict, long endTime, long costMs) {
        Deque<long[]> open = new ArrayDeque<>(); // {trueId, index of its item in result}
        boolean begun = !isStrict;
        for (long trueId : buffer) {
            if (trueId == 0) continue;
            if (isIn(trueId)) {
                begun = true;
                SampleStat item = new SampleStat(getMethodId(trueId), 0, open.size());
                result.add(item);
                open.push(new long[]{trueId, result.size() - 1});
            } else if (begun) {
                // An exit closes the nearest open enter of the same method, and what opened after it.
                while (!open.isEmpty()) {
                    long[] in = open.pop();
                    SampleStat item = result.get((int) in[1]);
                    item.total = (int) (getTime(trueId) - getTime(in[0]));
                    if (getMethodId(in[0]) == getMethodId(trueId)) break;
                }
            }
        }
        while (!open.isEmpty()) {
            long[] in = open.pop();
            result.get((int) in[1]).total = (int) Math.min(endTime - getTime(in[0]), costMs);
        }
        // Merge a call into the previous one of the same method at the same depth.
        ListIterator<SampleStat> it = result.listIterator();
        SampleStat last = null;
        while (it.hasNext()) {
            SampleStat item = it.next();
            if (last != null && last.tag == item.tag && last.depth == item.depth && item.depth != 0) {
                last.record(item.total);
                it.remove();
            } else {
                last = item;
            }
        }
    }

    public static void trimStack(List<SampleStat> stack, int targetCount, IStructuredDataFilter filter) {
        if (targetCount < 0) {
            stack.clear();
            return;
        }
        int filterCount = 1;
        while (stack.size() > targetCount) {
            ListIterator<SampleStat> iterator = stack.listIterator(stack.size());
            while (iterator.hasPrevious()) {
                SampleStat item = iterator.previous();
                if (filter.isFilter(item.total, filterCount)) {
                    iterator.remove();
                    if (stack.size() <= targetCount) return;
                }
            }
            filterCount++;
            if (filter.getFilterMaxCount() < filterCount) break;
        }
        int size = stack.size();
        if (size > targetCount) filter.fallback(stack, size);
    }

    /** Writes the items to both builders and returns the longest duration among them. */
    public static long stackToString(LinkedList<SampleStat> stack, StringBuilder reportBuilder,
                                     StringBuilder logcatBuilder) {
        logcatBuilder.append("|*\t\tTraceStack:\n|*\t\t[id count cost]\n");
        long stackCost = 0;
        for (SampleStat item : stack) {
            reportBuilder.append(item).append('\n');
            logcatBuilder.append("|*\t\t").append(item.format()).append('\n');
            stackCost = Math.max(stackCost, item.total);
        }
        return stackCost;
    }

    /**
     * The id of the method that weighs most (duration times depth + 1) among those taking at
     * least 30% of the cost; the fork's stackSize argument doesn't change the key here.
     */
    public static String getTreeKey(List<SampleStat> stack, long stackCost, int stackSize) {
        SampleStat key = primary(stack, stackCost);
        return key == null ? "" : key.tag + "|";
    }

    /** The printed line of that method. */
    public static String getPrimaryStack(List<SampleStat> stack, long stackCost) {
        SampleStat key = primary(stack, stackCost);
        return key == null ? "" : key.format();
    }

    private static SampleStat primary(List<SampleStat> stack, long stackCost) {
        SampleStat best = stack.isEmpty() ? null : stack.get(0);
        long bestWeight = -1;
        for (SampleStat item : stack) {
            long weight = (long) (item.depth + 1) * item.total;
            if (item.total >= stackCost * 0.3 && weight > bestWeight) {
                best = item;
                bestWeight = weight;
            }
        }
        return best;
    }
}
