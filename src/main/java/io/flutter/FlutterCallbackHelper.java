/*
 * Holds one process-wide pair of callbacks, a log writer and a stat reporter, which callers fetch
 * through the singleton and may replace at any time. Both start as do-nothing defaults, so the
 * getters return a usable object before any setter runs. A setter stores its argument directly, so
 * a null passed in comes back from the getter.
 */
package io.flutter;

import java.util.Map;

public class FlutterCallbackHelper {

    public interface LogWriter {
        /**
         *  日志写入接口
         * @param log       log 日志内容
         * @param extra     extra 日志附加信息
         */
        int log(String log, Map<String, String> extra);
    }

    public interface StatReporter {
        /**
         * 数据上报接口
         * @param type  type 上报数据类型
         * @param data  data 待上报数据
         */
        void report(String type, Map<String, String> data);
    }

    private LogWriter mLogWriter;   //日志写入回调
    private StatReporter mStatReporter; //数据上报回调

    private static final LogWriter DEFAULT_LOG_WRITER = new LogWriter() {
        @Override
        public int log(String log, Map<String, String> extra) {
            // Writes nothing and reports 1 to the caller.
            return 1;
        }
    };

    private static final StatReporter DEFAULT_STAT_REPORTER = new StatReporter() {
        @Override
        public void report(String type, Map<String, String> data) {

        }
    };

    /**
     * The JVM initializes this holder, and so builds the instance, only when getInstance first
     * reads it, and does so once.
     */
    private static class Instance {
        private static final FlutterCallbackHelper instance = new FlutterCallbackHelper();
    }

    private FlutterCallbackHelper() {
        this.mLogWriter = DEFAULT_LOG_WRITER;
        this.mStatReporter = DEFAULT_STAT_REPORTER;
    }

    public static FlutterCallbackHelper getInstance() {
        return Instance.instance;
    }

    public LogWriter getLogWriter() {
        return mLogWriter;
    }

    public StatReporter getStatReporter() {
        return mStatReporter;
    }

    public void setLogWriter(LogWriter logWriter) {
        this.mLogWriter = logWriter;
    }

    public void setStatReporter(StatReporter statReporter) {
        this.mStatReporter = statReporter;
    }
}
