/*
 * Wraps the Play Core SplitInstallManager in a process-wide singleton that starts, tracks and
 * cancels split installs. startInstall first checks foreground, network and Play services. For
 * each failed check it passes a distinct error code to SplitCallbackDispatcher and reports an
 * event to SplitReporter. It then builds a request from the task's runtime type and registers the
 * task itself as the state listener. The session id returned on success is stored under the task's
 * getModuleName, where isDownloading, getDownloadTask, getSessionId and cancelInstall look it up;
 * isDownloading, startInstall, cancelInstall and getInstalledModules log exceptions and fall back
 * to a quiet result.
 */
package app.bundle.dynamic.feature.core.install;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.splitinstall.SplitModuleState;
import app.splitinstall.SplitModuleTask;
import app.splitinstall.SplitRuntime;
import app.splitinstall.callback.SplitCallback;
import app.splitinstall.callback.SplitCallbackDispatcher;
import app.splitinstall.report.SplitReporter;
import sg.bigo.mobile.android.aab.utils.AabLog;
import sg.bigo.mobile.android.aab.utils.AabUtils;
import sg.bigo.mobile.android.aab.utils.NetworkManager;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DynamicModuleManager {

    /**
     * 是否为老版sdk
     */
    public static final boolean isLegacySdk = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH;

    public static DynamicModuleManager getInstance() {
        return DynamicModuleManager.InstanceHolder.INSTANCE;
    }

    private DynamicModuleManager() {
    }

    private static class InstanceHolder {
        /**
         * The holder class delays construction until the first getInstance call, and with it the
         * SplitInstallManager creation in the instance initializer; class initialization makes
         * that happen once.
         */
        private static final DynamicModuleManager INSTANCE = new DynamicModuleManager();
    }

    /**
     * Maps getModuleName keys to the latest session id Play Core returned. Entries are only added
     * or overwritten, so all MultiModuleDownload tasks share one key and the latest success wins.
     */
    private Map<String, Integer> sessionIds = new ConcurrentHashMap<>();
    private SplitInstallManager splitInstallManager;

    {
        // Runs during construction, so SplitRuntime.getContext() is read at the first getInstance
        // call.
        splitInstallManager = SplitInstallManagerFactory.create(SplitRuntime.getContext());
    }

    /**
     * Returns false when no session was stored. A session-state task that is still in flight
     * counts as downloading. A finished one counts only if it succeeded and its status is
     * DOWNLOADING, so a session that already reached INSTALLED or FAILED gives false.
     */
    public boolean isDownloading(@NonNull String moduleName) {
        try {
            Task<SplitInstallSessionState> task = getDownloadTask(moduleName);
            if (task != null) {
                if (task.isComplete()) {
                    if (!task.isSuccessful()) {
                        return false;
                    }
                    SplitInstallSessionState splitInstallSessionState = task.getResult();
                    if (splitInstallSessionState.status() != SplitInstallSessionStatus.DOWNLOADING) {
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception ex) {
            AabLog.error("isDownloading caught an exception.", ex);
        }
        return false;
    }

    /**
     * Returns null when no session was stored for the name, for example before the success
     * listener in startInstall has run.
     */
    public Task<SplitInstallSessionState> getDownloadTask(@NonNull String moduleName) {
        if (sessionIds.containsKey(moduleName)) {
            int sessionId = sessionIds.get(moduleName);
            return splitInstallManager.getSessionState(sessionId);
        }
        return null;
    }

    /**
     * 0 stands for no stored session; the task classes compare the result with each update's
     * sessionId to ignore updates from other sessions.
     */
    public int getSessionId(@NonNull String moduleName) {
        if (sessionIds.containsKey(moduleName)) {
            return sessionIds.get(moduleName);
        }
        return 0;
    }

    /**
     * Synchronized, so concurrent callers build and send requests one after another; the returned
     * Play Core task completes later through the listeners, outside this lock.
     */
    @TargetApi(21)
    public synchronized void startInstall(@NonNull final SplitModuleTask module) {
        // On API 20 and below (isLegacySdk) the call returns silently, with no callback, in line
        // with the @TargetApi(21) on this method.
        if (isLegacySdk) {
            return;
        }

        try {
            final String moduleName = module.getModuleName();
            final SplitCallback callback = module.getCallback();

            if (!SplitRuntime.isForeground()) {
                AabLog.info("Ready to download dynamic " + moduleName + " fail, app enter background.");
                // Each failed check returns before the start time is stamped or a listener is
                // registered, so nothing is stored for the name.
                SplitCallbackDispatcher.notifyErrorCode(callback, 10086);
                SplitReporter.reportEvent(moduleName, "NotForeGround");
                return;
            }

            if (!NetworkManager.isConnected()) {
                AabLog.info("Ready to download dynamic " + moduleName + " fail, network is not available.");
                SplitCallbackDispatcher.notifyErrorCode(callback, 10087);
                SplitReporter.reportEvent(moduleName, "NotNetworkAvailable");
                return;
            }

            int result = AabUtils.getPlayServicesStatus(SplitRuntime.getContext());
            if (result != 0) {
                AabLog.info("Ready to download " + moduleName + " fail, google service is not available.");
                SplitCallbackDispatcher.notifyErrorCode(callback, 10088);
                SplitReporter.reportEvent(moduleName, "NotGoogleServiceAvailable");
                return;
            }

            AabLog.info("Start to download " + moduleName);

            // The start time is stamped on the task before sending. DownloadTask.isTimedOut
            // measures from this point, and the failure listener and onStateUpdate use it to
            // report durations.
            final long startTime = SystemClock.elapsedRealtime();
            module.setStartTime(startTime);

            SplitReporter.reportEvent(moduleName, "StartToDownload");

            // The request content depends on the task's runtime type. A SplitModuleState adds its
            // own name, and a LanguageDownload adds its locale if it has one. A
            // MultiModuleDownload adds its non-empty names and non-null locales, and any other
            // type adds nothing.
            SplitInstallRequest.Builder requestBuilder = SplitInstallRequest.newBuilder();
            if (module instanceof SplitModuleState) {
                requestBuilder.addModule(moduleName);
            } else if (module instanceof LanguageDownload) {
                Locale locale = ((LanguageDownload) module).getLocale();
                if (locale != null) {
                    requestBuilder.addLanguage(locale);
                }
            } else if (module instanceof MultiModuleDownload) {
                List<String> names = ((MultiModuleDownload) module).getModuleNames();
                List<Locale> localeList = ((MultiModuleDownload) module).getLocales();

                for (String name : names) {
                    if (!TextUtils.isEmpty(name)) {
                        requestBuilder.addModule(name);
                    }
                }

                for (Locale locale : localeList) {
                    if (locale != null) {
                        requestBuilder.addLanguage(locale);
                    }
                }
            }

            // The task itself is the state listener and is registered before the request goes out;
            // its onStateUpdate keeps only updates whose session id matches the one stored on
            // success.
            splitInstallManager.registerListener(module);

            Task<Integer> task = splitInstallManager.startInstall(requestBuilder.build());
            task.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Integer>() {
                @Override
                public void onSuccess(Integer sessionId) {
                    // Network watching starts only after Play Core accepts the request, and the id
                    // replaces any earlier session stored under the same name.
                    module.registerNetwork();

                    sessionIds.put(moduleName, sessionId);
                    AabLog.info("addOnSuccessListener for downloading dynamic module: " + moduleName);
                }
            });
            task.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Failures that are not a SplitInstallException get their own error code and
                    // stop here, with no duration report.
                    if (!(e instanceof SplitInstallException)) {
                        AabLog.error("Downloading " + moduleName + " fail, not SplitInstallException.", e);
                        SplitCallbackDispatcher.notifyErrorCode(callback, 10089);
                        SplitReporter.reportEvent(moduleName, "NotSplitInstallException");
                        return;
                    }

                    int errorCode = ((SplitInstallException) e).getErrorCode();
                    AabLog.error("Downloading " + moduleName + " fail, the errorCode is " + errorCode, e);
                    // For a SplitModuleState, error code -1 calls recordInstalled on the request
                    // before the code is passed to the callback.
                    if (errorCode == -1
                            && module instanceof SplitModuleState) {
                        ((SplitModuleState) module).recordInstalled();
                    }

                    SplitCallbackDispatcher.notifyErrorCode(callback, errorCode);

                    // Duration runs from the startTime captured above: sent at 10000 ms elapsed
                    // realtime and failed at 10450 ms gives 450.
                    long duration = SystemClock.elapsedRealtime() - startTime;
                    SplitReporter.reportErrorCode(moduleName, errorCode, duration);
                }
            });
            task.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Integer>() {
                @Override
                public void onComplete(Task<Integer> task) {
                    AabLog.info("addOnCompleteListener for downloading dynamic module: " + moduleName);
                }
            });
        } catch (Exception ex) {
            AabLog.error("startInstall caught an exception.", ex);
        }
    }

    /**
     * Does nothing when no session was stored for the name; the task Play Core returns for the
     * cancel is not observed here.
     */
    public void cancelInstall(@NonNull String moduleName) {
        if (isLegacySdk) {
            return;
        }

        try {
            if (sessionIds.containsKey(moduleName)) {
                int sessionId = sessionIds.get(moduleName);
                splitInstallManager.cancelInstall(sessionId);
            }
        } catch (Exception ex) {
            AabLog.error("cancelInstall caught an exception.", ex);
        }
    }

    /**
     * Returns a new empty set on failure, so callers can't tell an error from having no modules
     * installed.
     */
    public Set<String> getInstalledModules() {
        try {
            return splitInstallManager.getInstalledModules();
        } catch (Exception ex) {
            AabLog.error("getInstalledModules caught an exception.", ex);
        }
        return new HashSet<>();
    }
}
