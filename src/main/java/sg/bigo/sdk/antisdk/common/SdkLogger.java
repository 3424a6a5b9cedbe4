package sg.bigo.sdk.antisdk.common;

import android.util.Log;

import sg.bigo.sdk.antisdk.AntiSdkConfig;
import sg.bigo.sdk.antisdk.callback.EventReporter;

/**
 * When an EventReporter is set, messages go only to it and never to logcat; the settings' enabled flag matters
 * only without a reporter.
 */
public class SdkLogger
{
    public static void logVerbose(final String s, final String s2) {
        final EventReporter reporter = AntiSdkConfig.getSettings().getEventReporter();
        if (reporter != null) {
            reporter.reportEvent(s, s2);
        }
        else if (AntiSdkConfig.getSettings().isEnabled()) {
            Log.v(s, s2);
        }
    }
    
    public static void logInfo(final String s, final String s2) {
        final EventReporter reporter = AntiSdkConfig.getSettings().getEventReporter();
        if (reporter != null) {
            // Info messages go to reportError.
            reporter.reportError(s, s2);
        }
        else if (AntiSdkConfig.getSettings().isEnabled()) {
            Log.i(s, s2);
        }
    }
    
    public static void logError(final String s, final String s2) {
        final EventReporter reporter = AntiSdkConfig.getSettings().getEventReporter();
        if (reporter != null) {
            // Error messages go to reportStat.
            reporter.reportStat(s, s2);
        }
        else if (AntiSdkConfig.getSettings().isEnabled()) {
            Log.e(s, String.valueOf(s2));
        }
    }
}
