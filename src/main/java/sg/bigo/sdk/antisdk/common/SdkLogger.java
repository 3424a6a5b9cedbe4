/*
 * Routes SDK log messages at three levels either to a configured EventReporter or to logcat.
 * Settings are read again on every call, so a reporter or enabled flag changed later takes effect
 * on the next message.
 */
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
    public static void logVerbose(final String tag, final String message) {
        final EventReporter reporter = AntiSdkConfig.getSettings().getEventReporter();
        if (reporter != null) {
            // Verbose messages go to reportEvent.
            reporter.reportEvent(tag, message);
        }
        else if (AntiSdkConfig.getSettings().isEnabled()) {
            Log.v(tag, message);
        }
    }
    
    public static void logInfo(final String tag, final String message) {
        final EventReporter reporter = AntiSdkConfig.getSettings().getEventReporter();
        if (reporter != null) {
            // Info messages go to reportError, so reporter output for info level shows up there.
            reporter.reportError(tag, message);
        }
        else if (AntiSdkConfig.getSettings().isEnabled()) {
            Log.i(tag, message);
        }
    }
    
    public static void logError(final String tag, final String message) {
        final EventReporter reporter = AntiSdkConfig.getSettings().getEventReporter();
        if (reporter != null) {
            // Error messages go to reportStat.
            reporter.reportStat(tag, message);
        }
        else if (AntiSdkConfig.getSettings().isEnabled()) {
            // String.valueOf turns a null message into "null" before it reaches Log.e.
            Log.e(tag, String.valueOf(message));
        }
    }
}
