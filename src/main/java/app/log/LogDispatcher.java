/*
 * Sends each log call to every registered sink at the given level. A stack trace is appended
 * first, and a message longer than 512 characters is cut into 512-character pieces, each sent
 * separately. Levels 2 to 6 are the android.util.Log values and map to verbose, debug, info, warn
 * and error; other levels write nothing. The result is 1 if some sink reported a positive value,
 * otherwise 0.
 */
package app.log;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

final class LogDispatcher {
    private ArrayList<LogPrinter> sinks = new ArrayList<>();

    void addSink(LogPrinter printer) {
        sinks.add(printer);
    }

    /**
     * With no sinks, or an empty message and no throwable, it returns 0 before any sink is called.
     */
    int println(int level, String tag, String msg, Throwable tr) {
        if (sinks.size() == 0) {
            return 0;
        }
        if (tr != null) {
            msg = formatWithStack(msg, tr);
        }
        if (TextUtils.isEmpty(msg)) {
            return 0;
        }
        if (msg.length() <= 512) {
            return dispatch(level, tag, msg);
        }
        // e.g. a 1100-character message becomes pieces of 512, 512 and 76 characters.
        List<String> segments = splitMessage(msg);
        int len = 0;
        for (String segment : segments) {
            len += dispatch(level, tag, segment);
        }
        return len > 0 ? 1 : 0;
    }

    void flush() {
        for (LogPrinter printer : sinks) {
            printer.flush();
        }
    }

    private int dispatch(int level, String tag, String msg) {
        int code = 0;
        switch (level) {
            case 2:
                for (LogPrinter printer : sinks) {
                    code += printer.verbose(tag, msg);
                }
                break;
            case 3:
                for (LogPrinter printer : sinks) {
                    code += printer.debug(tag, msg);
                }
                break;
            case 4:
                for (LogPrinter printer : sinks) {
                    code += printer.info(tag, msg);
                }
                break;
            case 5:
                for (LogPrinter printer : sinks) {
                    code += printer.warn(tag, msg);
                }
                break;
            case 6:
                for (LogPrinter printer : sinks) {
                    code += printer.error(tag, msg);
                }
                break;
        }
        // Sinks' results are summed, so one positive result from any sink is enough to return 1.
        return code > 0 ? 1 : 0;
    }

    static String formatWithStack(String msg, Throwable tr) {
        StringBuilder sb = new StringBuilder(128);
        sb.append(msg);
        sb.append("\n");
        sb.append(Log.getStackTraceString(tr));
        return sb.toString();
    }

    private List<String> splitMessage(String msg) {
        List<String> list = new ArrayList<>();
        for (int index = 0; index < msg.length(); index += 512) {
            int end = index + 512;
            // The last piece takes whatever remains, so it can be shorter than 512.
            String segment = end < msg.length() ? msg.substring(index, end) : msg.substring(index);
            list.add(segment);
        }
        return list;
    }
}
