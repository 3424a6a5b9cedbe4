/*
 * Reduces thread dumps and CPU dumps to compact report fields. parseStackTrace finds the "main"
 * thread block and shortens its Java and native frame lines to names joined by "$". parseCpuInfo
 * reads the load average and total usage into a CpuInfo, which toMap flattens to strings.
 * compressToBase64 stands apart from both and gzips text.
 */
package app.anr;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import sg.bigo.common.ProcessUtils;

public class ReportUtils {

    /**
     * True only when the trimmed line contains both "#" and " pc ", e.g. "#00 pc 0001e4cc
     * /system/lib64/libc.so (syscall+28)".
     */
    private static boolean isTombstoneLine(String line) {
        return line.trim().contains("#") && line.trim().contains(" pc ");
    }

    /**
     * Null or empty input returns null. close must come before toByteArray, since close writes the
     * gzip trailer. Base64.DEFAULT wraps the output into lines.
     */
    public static String compressToBase64(String text) throws IOException {
        if (text == null || text.length() == 0) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(text.getBytes("UTF-8"));
        gzip.flush();
        gzip.close();

        return new String(Base64.encode(out.toByteArray(), Base64.DEFAULT));
    }

    /**
     * Text between the first "(" and the last "+" is cut at any inner "(" and then after the last
     * "::", so "(android::Looper::pollOnce(int, int*)+184)" gives "pollOnce". With no "+", the
     * text between the first "(" and ")" is kept. Exceptions are printed and give "".
     */
    private static String extractMethodName(String line) {
        try {
            int plusIndex = line.lastIndexOf("+");
            String pcStr;

            if (plusIndex == -1) {
                pcStr = line.substring(line.indexOf('(') + 1, line.indexOf(')'));
            } else {
                pcStr = line.substring(line.indexOf("(") + 1, plusIndex);
                if (pcStr.indexOf("(") > 0) {
                    pcStr = pcStr.substring(0, pcStr.indexOf("("));
                }

                int colonIndex = pcStr.lastIndexOf("::");
                pcStr = pcStr.substring(colonIndex >= 0 ? colonIndex + 2 : 0);
            }

            return pcStr;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Keeps the part after the last "." of the text before the first "(", so "at
     * android.os.MessageQueue.nativePollOnce(Native Method)" gives "nativePollOnce". A line
     * without "(" throws, and parseStackTrace does not catch it.
     */
    private static String extractClassName(String line) {
        String className = line.substring(0, line.indexOf("("));
        int classNameIndex = className.lastIndexOf(".");
        className = className.substring(classNameIndex + 1);
        return className;
    }

    /**
     * Lines before the one starting with "\"main\"" are skipped. That header's last
     * space-separated word is the thread state, and each following line up to the first blank one
     * goes into rawStack. With no such header, every result is an empty string.
     */
    public static StackTrace parseStackTrace(String stackTraceString) {
        String[] lines = stackTraceString.split("\n");

        final int PARSE_STATE_BEFORE_MAIN_STACK = 0;
        final int PARSE_STATE_AFTER_MAIN_STACK = 1;
        int parseState = PARSE_STATE_BEFORE_MAIN_STACK;

        boolean inRegisterTable = false;

        String threadState = "";
        ArrayList<String> classNames = new ArrayList<>();
        ArrayList<String> methodNames = new ArrayList<>();
        ArrayList<String> rawStack = new ArrayList<>();

        for (String line : lines) {
            if (parseState == PARSE_STATE_BEFORE_MAIN_STACK) {
                if (line.startsWith("\"main\"")) {
                    int lastSpaceIndex = line.lastIndexOf(" ");
                    threadState = line.substring(lastSpaceIndex);
                    parseState = PARSE_STATE_AFTER_MAIN_STACK;
                    continue;
                }
            } else {
                if (TextUtils.isEmpty(line.trim())) {
                    break;
                }
                rawStack.add(line);
                // Before the first line starting with "at", native frame lines are collected. From
                // that line on, inRegisterTable is set and each line not starting with "-" counts
                // as a Java frame. Each list stops growing at five entries.
                if(inRegisterTable){
                    if(!line.trim().startsWith("-") && classNames.size() <= 4){
                        classNames.add(line);
                    }
                }else{
                    if (isTombstoneLine(line) && methodNames.size() <= 4) {
                        methodNames.add(line);
                    }else if(line.trim().startsWith("at")){
                        classNames.add(line);
                        inRegisterTable = true;
                    }
                }
            }
        }

        // extract class name
        StringBuilder classNamesStr = new StringBuilder(64);
        for (String className : classNames) {
            classNamesStr.append(extractClassName(className)).append("$");
        }

        StringBuilder rawStackStr = new StringBuilder(64);
        for(String line:rawStack){
            rawStackStr.append(line);
            rawStackStr.append("\n");
        }

        // For example, '"main" prio=5 tid=1 Native' gives threadState "native", and Java frames
        // ending in nativePollOnce and loop give classChain "nativepollonce$loop$".
        StackTrace stackTrace = new StackTrace();
        stackTrace.threadState = threadState.trim().toLowerCase();
        stackTrace.classChain = classNamesStr.toString().toLowerCase();
        stackTrace.frameSummary = buildFrameSummary(methodNames);
        stackTrace.rawStack = rawStackStr.toString();
        return stackTrace;
    }

    private static String buildFrameSummary(List<String> lines) {
        StringBuilder methodNamesStr = new StringBuilder(64);
        for (String line : lines) {
            methodNamesStr.append(extractMethodName(line)).append("$");
        }
        return methodNamesStr.toString();

    }
    /**
     * Stops at the first line containing "TOTAL", and an earlier "Load:" line fills the load
     * fields. Exceptions are printed and the partly filled object is still returned.
     */
    public static CpuInfo parseCpuInfo(String cpuInfoStr) {
        CpuInfo cpuInfo = new CpuInfo();
        try {
            final String PREFIX_LOAD = "Load:";
            final String PREFIX_TOTAL = "TOTAL";

            String[] lines = cpuInfoStr.split("\n");

            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (line.startsWith(PREFIX_LOAD) && line.length() > PREFIX_LOAD.length()) {
                    // The last character is dropped and the part before the first "/" is parsed,
                    // so "Load: 7.5 / 6.2 / 5.1" gives 7.5. With 8 cores the limit is 8 × 0.7 =
                    // 5.6, which makes superLoad true.
                    float f = Float.parseFloat(line.substring(PREFIX_LOAD.length(), line.length() - 1).split("/")[0].trim());

                    cpuInfo.loadAverage = f;
                    cpuInfo.coreCount = Runtime.getRuntime().availableProcessors();
                    cpuInfo.superLoad = f > cpuInfo.coreCount * 0.7;
                    cpuInfo.loadInfo = line;
                }
                if (line.contains(PREFIX_TOTAL)) {
                    cpuInfo.usageInfo = line;
                    // "85% TOTAL: ..." gives the token "85%", then 85 and a ratio of 0.85, above
                    // 0.8. A leading space empties the token and leaves usage unset, and "85.3%"
                    // fails parseInt and is caught.
                    String usageStr = line.split(" ")[0].trim();
                    if (usageStr.length() > 2) {
                        usageStr = usageStr.substring(0, usageStr.length() - 1);
                        cpuInfo.usageRatio = Integer.parseInt(usageStr) / 100F;
                        cpuInfo.exceedsThreshold = cpuInfo.usageRatio > 0.8;

                        // True when the line right after the total names this process.
                        if (i + 1 < lines.length && ProcessUtils.getProcessName() != null) {
                            cpuInfo.topFrameSelf = lines[i + 1].contains(ProcessUtils.getProcessName());
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuInfo;
    }

    public static class CpuInfo {
        float loadAverage;
        int coreCount;
        String loadInfo;
        String usageInfo;
        boolean superLoad = false;
        float usageRatio;
        boolean exceedsThreshold;
        boolean topFrameSelf;

        public HashMap<String, String> toMap() {
            HashMap<String, String> map = new HashMap<>();
            map.put("cpu_is_super_load", String.valueOf(superLoad));
            map.put("cpu_load_avg_1", String.valueOf(loadAverage));
            map.put("cpu_core_count", String.valueOf(coreCount));
            map.put("cpu_load_info", loadInfo);
            map.put("cpu_usage_ratio", String.valueOf(usageRatio));
            map.put("cpu_usage_info", usageInfo);
            map.put("cpu_top_1_is_self", String.valueOf(topFrameSelf));
            map.put("cpu_exceed_threshold", String.valueOf(exceedsThreshold));
            return map;
        }
    }

    public static class StackTrace {
        public String threadState;
        public String classChain;
        public String frameSummary;

        public String rawStack;
    }

}
