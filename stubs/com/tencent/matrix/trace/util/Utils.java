// Stand-in for Tencent Matrix's trace Utils (not served): process priority and nice from
// /proc/<pid>/stat, and a thread's CPU share of a wall-clock span.
package com.tencent.matrix.trace.util;

import java.io.BufferedReader;
import java.io.FileReader;

public final class Utils {
    private Utils() {}

    public static int[] getProcessPriority(int pid) {
        int[] result = {0, 0};
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/stat"))) {
            String stat = reader.readLine();
            // Fields after the ")" that closes the command name: state is field 3, priority 18, nice 19.
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            result[0] = Integer.parseInt(fields[15]);
            result[1] = Integer.parseInt(fields[16]);
        } catch (Exception ignored) {
        }
        return result;
    }

    public static String calculateCpuUsage(long threadMs, long ms) {
        if (threadMs <= 0) return ms > 1000 ? "0%" : "100%";
        if (threadMs >= ms) return "100%";
        return String.format("%.2f", 1.f * threadMs / ms * 100) + "%";
    }
}
