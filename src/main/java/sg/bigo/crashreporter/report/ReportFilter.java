/*
 * Stores a JSON report message and returns true when it was saved.
 */
package sg.bigo.crashreporter.report;

public interface ReportFilter {

    boolean saveMessage(String json);
}
