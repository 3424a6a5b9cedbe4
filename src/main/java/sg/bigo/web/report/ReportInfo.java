/*
 * Collects app and device fields through chained setters that turn null into an empty string, then
 * flattens them into a string map for reporting. WebReportSender.configure merges the result of
 * toMap into its shared common parameters. The optional ExtraProvider is read separately there and
 * queried on every send.
 */
package sg.bigo.web.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

public class ReportInfo {
    String version;
    String appName;
    String mobile;
    String os;
    String mnc;
    String mcc;
    String countryCode;
    String position;
    String userAgent;
    @Nullable
    ExtraProvider extraProvider;

    public static ReportInfo create() {
        return new ReportInfo();
    }

    public ReportInfo setAppName(String appName) {
        // Every setter stores orEmpty of its argument, so a field that has been set is never null
        // and toMap includes it even when it is empty. Fields never set stay null and are left
        // out.
        this.appName = orEmpty(appName);
        return this;
    }

    public ReportInfo setVersion(String version) {
        this.version = orEmpty(version);
        return this;
    }

    public ReportInfo setOs(String os) {
        this.os = orEmpty(os);
        return this;
    }

    public ReportInfo setExtraProvider(ExtraProvider extraProvider) {
        this.extraProvider = extraProvider;
        return this;
    }

    public ReportInfo setMobile(String mobile) {
        this.mobile = orEmpty(mobile);
        return this;
    }

    public ReportInfo setMnc(String mnc) {
        this.mnc = orEmpty(mnc);
        return this;
    }

    public ReportInfo setMcc(String mcc) {
        this.mcc = orEmpty(mcc);
        return this;
    }

    public ReportInfo setCountryCode(String countryCode) {
        this.countryCode = orEmpty(countryCode);
        return this;
    }

    public ReportInfo setPosition(String position) {
        this.position = orEmpty(position);
        return this;
    }

    @Nullable
    public ExtraProvider getExtraProvider() {
        return extraProvider;
    }

    @NonNull
    public HashMap<String, String> toMap() {
        // A new map is built on each call, so callers may change it without touching this object.
        HashMap<String, String> map = new HashMap<>();
        putIfNotEmpty(map, "app_name", appName);
        putIfNotEmpty(map, "os", os);
        putIfNotEmpty(map, "ua", userAgent);
        putIfNotEmpty(map, "version", version);
        putIfNotEmpty(map, "countrycode", countryCode);
        putIfNotEmpty(map, "mcc", mcc);
        putIfNotEmpty(map, "mnc", mnc);
        putIfNotEmpty(map, "mobile", mobile);
        putIfNotEmpty( map, "position", position);
        return map;
    }

    public static void putIfNotEmpty(HashMap<String, String> map, String key, String value) {
        // Only a null value or an empty key is skipped. An empty-string value is still stored,
        // e.g. key "mcc" with value "" puts mcc="".
        if (value == null || TextUtils.isEmpty(key)) {
            return;
        }
        map.put(key, value);
    }

    private String orEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Supplies values that may change over time. WebReportSender calls both getters at each send
     * and stores the results as rtt and uid.
     */
    public interface ExtraProvider {
        String getRtt();
        String getUid();
    }
}
