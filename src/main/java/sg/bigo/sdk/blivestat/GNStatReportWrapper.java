/*
 * A string map that collects key/value pairs for one stat event and hands itself to the StatisSdk
 * singleton for deferred or immediate reporting. The put methods return the same object, so calls
 * can be chained. The shorter report overloads fill in priority 1 and, for deferred reports, false
 * for the client-time flag.
 */
package sg.bigo.sdk.blivestat;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class GNStatReportWrapper extends HashMap<String, String> implements ReportData {
    public ReportData putData(String key, String value) {
        // Entries with an empty key or a null value are skipped silently, while an empty string
        // value is kept.
        if (!TextUtils.isEmpty(key) && value != null) {
            this.put(key, value);
        }
        return this;
    }

    public ReportData putMap(Map<String, String> data) {
        if (data != null) {
            this.putAll(data);
        }
        return this;
    }

    public ReportData putMessageName(String name) {
        if (!TextUtils.isEmpty(name)) {
            // Stored under a reserved key alongside the data; an empty name leaves any earlier one
            // in place.
            this.put("__pb_message_type__", name);
        }
        return this;
    }

    public void reportDefer(String action) {
        this.reportDefer(action, false, 1);
    }

    public void reportImmediately(String action) {
        this.reportImmediately(action, 1);
    }

    public void reportDefer(String action, int priority) {
        this.reportDefer(action, false, priority);
    }

    public void reportImmediately(String action, int priority) {
        // Nothing is sent when the action is empty or no entries were added.
        if (!TextUtils.isEmpty(action) && this.size() > 0) {
            StatisSdk.getInstance().reportEventImmediately(action, this, priority);
        }
    }

    public ReportData putData(@NonNull String category, @NonNull String key, @NonNull String tag, @NonNull String value) {
        // Builds a composite key, e.g. ("net", "rtt", "wifi", "30") stores "net#rtt#wifi" mapped
        // to "30".
        String keyFinal = category + "#" + key + "#" + tag;
        return this.putData(keyFinal, value);
    }

    public void reportDefer(String action, boolean withCurrentTime) {
        this.reportDefer(action, withCurrentTime, 1);
    }

    public void reportDefer(String action, boolean usingClientTime, int priority) {
        // Uses the same guard as the immediate path: an empty action or an empty map sends
        // nothing.
        if (!TextUtils.isEmpty(action) && this.size() > 0) {
            StatisSdk.getInstance().reportEventDeferred(action, this, usingClientTime, priority);
        }
    }
}
