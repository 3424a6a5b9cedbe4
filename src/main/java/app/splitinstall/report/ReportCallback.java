/*
 * Receives each report from SplitReporter as a flat map of string fields.
 */
package app.splitinstall.report;

import java.util.Map;

public interface ReportCallback {
    void onReport(Map<String, String> map);
}
