/*
 * Captures recent logcat output for a crash report by running the logcat command and reading its
 * output. collect calls runLogcat, which builds the command, starts the process and passes its
 * output with a filter to readLines. readLines configures a LogcatReader, which reads the stream,
 * splits it into lines, applies the filter and the line cap, and joins the kept lines with
 * newlines. Any failure in collect is logged and returns null.
 */
package sg.bigo.crashreporter.base;

import android.Manifest;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import sg.bigo.common.AppContext;
import sg.bigo.common.CloseUtils;
import sg.bigo.common.PermissionUtils;

public class LogcatCollector {

    /**
     * Collect logcat
     */
    @Nullable public static String collect() {
        try {
            // No watchdog timer, so the stream is read to its end. The filter restricts lines to
            // this process only below Jelly Bean, and the result is capped at 100 lines.
            return runLogcat(false, true, 100);
        } catch (Throwable throwable) {
            Log.e("LogcatUtils", "collect logcat failed: " + throwable.getMessage());
        }

        return null;
    }

    private static String runLogcat(boolean useWatchdogTimer, boolean onlyPid,
                                            int maxLines) throws Throwable {
        boolean belowJellyBean = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
        // Below Jelly Bean the code requires READ_LOGS before running logcat and returns null
        // without it.
        if (belowJellyBean
                && !PermissionUtils.hasPermissions(AppContext.getContext(),
                new String[] { Manifest.permission.READ_LOGS })) {
            Log.e("LogcatUtils", "can not get logcat under jelly bean without read logs permission");
            return null;
        }

        // Below Jelly Bean, only lines of this process are kept
        int pid = android.os.Process.myPid();
        String crashLogcatSign = "google-breakpad";
        // For pid 1234 the sign is "1234):", which matches the end of the pid field in a
        // time-format line. On Jelly Bean and later it stays null, and every line passes the pid
        // check.
        String pidSign = belowJellyBean && onlyPid && pid > 0 ? Integer.toString(pid) + "):" : null;

        List<String> cmd = new ArrayList<>();
        cmd.add("logcat");
        List<String> tailLines = new ArrayList<>();
        tailLines.add("-t");
        // -t 370 prints the most recent 370 lines and exits instead of streaming, so the read can
        // reach the end; -v time prefixes each line with its timestamp.
        tailLines.add(String.valueOf(370));
        tailLines.add("-v");
        tailLines.add("time");
        cmd.addAll(tailLines);

        ProcessBuilder pb = new ProcessBuilder();
        pb.command(cmd);
        // Merges stderr into the same stream, so any error output of logcat appears among the read
        // lines.
        pb.redirectErrorStream(true);
        Process process = pb.start();
        try {
            Filter<String> filter = new Filter<String>() {
                // The filter is created fresh on each run, so each capture keeps its own first
                // breakpad line.
                private boolean seeBreakpadMsg = false;

                @Override
                public boolean apply(String line) {
                    // Lines from other processes are dropped first; after that, only the first
                    // breakpad line passes. For example, two matching breakpad lines give one kept
                    // line.
                    if (pidSign == null || line.contains(pidSign)) {
                        if (line.contains(crashLogcatSign)) {
                            if (seeBreakpadMsg) {
                                return false;
                            }
                            // only the first breakpad line is kept
                            seeBreakpadMsg = true;
                            return true;
                        }
                        return true;
                    }
                    return false;
                }
            };
            InputStream is = process.getInputStream();
            return readLines(useWatchdogTimer, is, filter, maxLines);
        } finally {
            // The logcat process is destroyed after reading or on failure, so no child process is
            // left running.
            process.destroy();
        }
    }

    /**
     * @param readWithTimeout true if the input stream may block
     * @param input           never null
     * @param lineFilter      nullable filter {@link Filter}
     * @return never null
     */
    @NonNull
    private static String readLines(
            boolean readWithTimeout,
            @NonNull InputStream input,
            @Nullable Filter<String> lineFilter, int maxLines) throws IOException {
        LogcatReader reader = new LogcatReader(input);
        reader.setFilter(lineFilter);
        reader.setMaxLines(maxLines);
        // The 3000 ms timeout switches read() to readWithTimeout, which stops at the deadline even
        // if the stream is still open.
        if (readWithTimeout) reader.setTimeout(3000);
        return reader.read();
    }


    /**
     * Reads a stream into a string and then trims it to lines. All settings are optional: -1 means
     * no cap for maxLines and no deadline for timeoutMs, and a null filter keeps every line. Both
     * read paths close the stream, so a second read on the same reader finds it consumed.
     */
    public static class LogcatReader {
        private final InputStream stream;
        private int maxLines = -1;
        private int timeoutMs = -1;
        private Filter<String> filter = null;

        public LogcatReader(@NonNull File file) throws FileNotFoundException {
            this(new FileInputStream(file));
        }

        public LogcatReader(@NonNull InputStream stream) {
            this.stream = stream;
        }

        public LogcatReader(@NonNull String filename) throws FileNotFoundException {
            this(new File(filename));
        }

        @NonNull
        public LogcatReader setTimeout(int timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        @NonNull
        public LogcatReader setMaxLines(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }

        @NonNull
        public LogcatReader setFilter(Filter<String> filter) {
            this.filter = filter;
            return this;
        }

        @NonNull
        public String read() throws IOException {
            // A timeout of -1 reads to the end of the stream; any other value reads until the
            // deadline.
            String all = timeoutMs == -1 ? readAll() : readWithTimeout();
            if (filter == null) {
                if (maxLines == -1) {
                    // when no max lines set and no filter set
                    // we will return the entire file
                    return all;
                }

                // Splits on \n or \r\n. For 250 lines and maxLines 100, the last 100 are kept and
                // joined with \n, so \r\n endings become \n.
                String[] lines = all.split("\\r?\\n");
                // At or under the cap, the text is returned unchanged, with its original line
                // endings.
                if (lines.length <= maxLines) {
                    return all;
                } else {
                    return TextUtils.join("\n", Arrays.copyOfRange(lines, lines.length - maxLines, lines.length));
                }
            } else {
                String[] lines = all.split("\\r?\\n");
                List<String> expectedLines;
                if (maxLines == -1) {
                    expectedLines = new LinkedList<>();
                } else {
                    // Filtered lines go into a BoundedLinkedList created with maxLines.
                    expectedLines = new BoundedLinkedList<>(maxLines);
                }
                for (String line : lines) {
                    // The filter sees every line in order, so a stateful filter such as the
                    // breakpad one sees lines from oldest to newest.
                    if (filter.apply(line)) {
                        expectedLines.add(line);
                    }
                }
                return TextUtils.join("\n", expectedLines);
            }
        }

        @NonNull
        private String readAll() throws IOException {
            Reader reader = new InputStreamReader(stream);
            try {
                StringWriter writer = new StringWriter();
                char[] buf = new char[8192];
                int read;
                while ((read = reader.read(buf)) != -1) {
                    writer.write(buf, 0, read);
                }
                return writer.toString();
            } finally {
                CloseUtils.closeQuietly(reader);
            }
        }

        @NonNull
        private String readWithTimeout() throws IOException {
            // One absolute deadline covers the whole read and is shared by every chunk.
            long endTime = System.currentTimeMillis() + timeoutMs;

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] buf = new byte[8192];
                while (true) {
                    int read = readChunk(buf, endTime);
                    if (read == -1) {
                        break;
                    }
                    baos.write(buf, 0, read);
                    // A chunk returned at the deadline ends the loop, even if it held data.
                    if (System.currentTimeMillis() >= endTime) {
                        break;
                    }
                }
                // Bytes are decoded with the default charset only once, at the end, so a
                // multi-byte character split across chunks is still decoded whole.
                return baos.toString();
            } finally {
                // Closes the stream itself, as readAll does through its reader.
                CloseUtils.closeQuietly(stream);
            }
        }

        private int readChunk(@NonNull byte[] buf, long endTime) throws IOException {
            int n = 0;
            while (System.currentTimeMillis() < endTime && n < buf.length) {
                // Requests at most what available() reports, capped by the space left in buf. The
                // loop stops when buf is full, the deadline passes or read reports the end, and
                // returns the count so far.
                int read = stream.read(buf, n, Math.min(stream.available(), buf.length - n));
                if (read == -1) {
                    break;
                }
                n += read;
            }
            return n;
        }
    }

}
