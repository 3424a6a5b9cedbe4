/*
 * Gathers crash-reporting settings through a Builder and then starts crash reporting. The Builder
 * constructor hands the application to ActivityTracker2 and wraps the CrashManager singleton. Its
 * setters write to that singleton, to static CrashConfig fields or to the CrashLogSender
 * singleton, so settings are global rather than tied to one builder. initialize must run after the
 * required parameters have been put, because it checks them before it starts anything.
 */
package app.crash.xcrash;

import android.app.Application;

import androidx.annotation.NonNull;

import app.crashlog.CrashLogSender;
import sg.bigo.crashreporter.CrashExitInfoSource;
import sg.bigo.crashreporter.base.ActivityTracker2;
import sg.bigo.crashreporter.base.CrashExecutor;
import sg.bigo.crashreporter.base.CrashReport;
import sg.bigo.crashreporter.config.AppInfoProvider;
import sg.bigo.crashreporter.config.CrashConfig;
import sg.bigo.crashreporter.config.CrashManager;

public final class CrashReporter {

    public static class Builder {
        private final CrashManager config;

        public Builder(Application application) {
            ActivityTracker2.init(application);
            this.config = CrashManager.getInstance();
        }

        public final Builder putExtra(String key, Object value) {
            this.config.putParam(key, value);
            return this;
        }

        public final Builder setMode(int mode) {
            // This is a static field, so the last call from any builder wins.
            CrashConfig.reportMode = mode;
            return this;
        }

        public final Builder setInitTime(long initTime) {
            this.config.setTimestamp(initTime);
            return this;
        }

        public final Builder setUserInfo(AppInfoProvider appInfoProvider) {
            // User info goes to the CrashLogSender singleton, not to the CrashManager that
            // getConfig returns.
            CrashLogSender.getInstance().setUserInfo(appInfoProvider);
            return this;
        }

        public final Builder setCallback(CrashManager.CrashListener crashListener) {
            this.config.setListener(crashListener);
            return this;
        }

        public final CrashManager getConfig() {
            return this.config;
        }
    }

    public static Builder newBuilder(Application application) {
        return new Builder(application);
    }

    /**
     * Throws IllegalArgumentException naming the first missing required key before anything
     * starts. Crash handlers are installed only when crashHandlersEnabled is set.
     */
    public static void initialize(@NonNull CrashManager crashManager) {
        // The checks run against CrashManager's static parameter store; the crashManager argument
        // only supplies the listener below. For a missing key named foo, the message is "foo is
        // null".
        for (String key : CrashManager.KEYS) {
            if (CrashManager.isParamMissing(key)) {
                StringBuilder sb = new StringBuilder();
                sb.append(key);
                sb.append(" is null");
                throw new IllegalArgumentException(sb.toString());
            }
        }
        CrashReport.initDefault();
        if (CrashConfig.crashHandlersEnabled) {
            // The Application is read back from ActivityTracker2, the tracker the Builder
            // constructor initialised, so a builder has to be created first.
            XCrashBridge.delegateInit(ActivityTracker2.getApplication(), crashManager.getListener());
        }
        CrashExecutor.prestartThreads();
        CrashExitInfoSource.start();
    }
}
