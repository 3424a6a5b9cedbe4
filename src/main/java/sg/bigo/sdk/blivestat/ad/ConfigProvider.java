/*
 * Defines what the stat SDK pulls from its host: app info, tag tables, extra and header params,
 * retry, net and logging hooks, and report options. StatConfig holds the active provider.
 */
package sg.bigo.sdk.blivestat.ad;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Set;

import sg.bigo.sdk.blivestat.log.Logger;

public interface ConfigProvider {

    @NonNull
    AppInfo getAppInfo();

    @Nullable
    SparseArray<SparseArray<Set<String>>> getSparseTags();

    @Nullable
    Map<String, String> getHeaderParams();

    @Nullable
    Map<String, String> getExtraParams();

    @Nullable
    RetryPolicy getEventSink();

    Listener getNetConfig();

    @Nullable
    Logger getStatListener();

    /**
     * Not annotated nullable; BaseConfig returns one whose useOfficialUrl is false.
     */
    ReportOptions getReportOptions();

    /**
     * useOfficialUrl true sends to the official report url even in debug mode.
     */
    interface ReportOptions {
        boolean useOfficialUrl();
    }
}
