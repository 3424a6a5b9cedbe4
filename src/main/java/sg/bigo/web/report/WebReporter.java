/*
 * Gives callers a reporter object that forwards each call to one static WebReportSender, with the
 * listener chosen at construction. Because the sender is shared, each constructor call replaces
 * the listener for all existing WebReporter instances. Events therefore go to whichever listener
 * was set last.
 */
package sg.bigo.web.report;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebReporter {
    private static final WebReportSender sender = new WebReportSender();
    private static ReportListener defaultListener;
    private final ReportListener listener;

    public WebReporter() {
        this(null);
    }

    public static void setDefaultListener(ReportListener listener) {
        defaultListener = listener;
    }

    public WebReporter(ReportListener listener) {
        if (listener == null) {
            // A null listener falls back to the default that is current at construction time. A
            // later setDefaultListener call changes neither this instance nor the sender.
            listener = defaultListener;
        }
        this.listener = listener;
        sender.setListener(listener);
    }

    public void reportTime(long time) {
        sender.reportTime(time);
    }

    public void reportLoadFinish(String url, String originalUrl, long loadTime, long loadUrlCost) {
        sender.reportLoadFinish(url, originalUrl, loadTime, loadUrlCost);
    }

    public void reportFirstLoadUrl(String url, long time, long loadTime) {
        sender.reportFirstLoadUrl(url, time, loadTime);
    }

    public void reportDnsResult(String url, String dnsIps, String dnsFirst, long time, long loadTime, long loadUrlCost) {
        sender.reportDnsResult(url, dnsIps, dnsFirst, time, loadTime, loadUrlCost);
    }

    public void reportUrlLoad(String url, long time, long loadTime, long loadUrlCost) {
        sender.reportUrlLoad(url, time, loadTime, loadUrlCost);
    }

    public void reportLoadProgress(String step, String url, long time, long loadTime) {
        sender.reportLoadProgress(step, url, time, loadTime);
    }

    public void reportLoadStop(String url, long loadTime) {
        sender.reportLoadStop(url, loadTime);
    }

    public void reportPageStarted(String url, String originalUrl, long loadUrlCost) {
        sender.reportPageStarted(url, originalUrl, loadUrlCost);
    }

    public void reportLoadError(String url, String originalUrl, int errorCode, String description, long loadTime, long loadUrlCost) {
        // description is not passed on, so the event carries only the error code.
        sender.reportLoadError(url, originalUrl, errorCode, loadTime, loadUrlCost);
    }

    public void reportLoadAborts(HashMap<String, Long> startTimes) {
        // Sends one abort event per entry. startTimes must be non-null, because this loop is not
        // inside a try block.
        for (Map.Entry<String, Long> entry : startTimes.entrySet()) {
            Long startTime = entry.getValue();
            // Start values must come from SystemClock.elapsedRealtime, e.g. a start of 5000 and a
            // current value of 8000 give 3000. A null start counts as 0, so the reported value is
            // the full time since boot.
            long elapsed = SystemClock.elapsedRealtime() - (startTime == null ? 0L : startTime.longValue());
            sender.reportLoadAbort(entry.getKey(), elapsed);
        }
    }

    public void reportBridge(Map<String, String> param) {
        sender.reportBridge(param);
    }

    public void reportJsCall(int code, String curUrl, String method, String params, List<Map<String, String>> dataList) {
        sender.reportJsCall(code, curUrl, method, params, dataList);
    }

    public void report(String eventId, Map<String, String> param) {
        sender.report(eventId, param);
    }
}
