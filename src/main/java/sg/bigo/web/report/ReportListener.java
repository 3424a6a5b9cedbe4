package sg.bigo.web.report;

import java.util.Map;

/** Receives the web SDK's stat events. */
public interface ReportListener {
    void report(String eventId, Map<String, String> params);
}
