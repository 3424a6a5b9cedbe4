/*
 * Represents the download of one app language as a split install task and turns Play Core session
 * updates into SplitCallback events and reports. DynamicModuleManager.startInstall asks getLocale
 * for the language to request, calls setStartTime and registers this object as the update
 * listener. Once the session starts, it also calls registerNetwork. onStateUpdate then handles
 * only updates for the session stored under getModuleName. It forwards progress, confirmation and
 * final states, and unregisters the network receiver on INSTALLED, CANCELED or FAILED.
 */
package app.bundle.dynamic.feature.core.install;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import java.util.Locale;

import app.splitinstall.SplitModuleTask;
import app.splitinstall.SplitRuntime;
import app.splitinstall.callback.SplitCallback;
import app.splitinstall.callback.SplitCallbackDispatcher;
import app.splitinstall.report.SplitReporter;
import sg.bigo.mobile.android.aab.utils.AabLog;
import sg.bigo.mobile.android.aab.utils.NetworkManager;

public class LanguageDownload implements SplitModuleTask {
    private SplitCallback callback;

    /**
     * The one-argument constructor leaves this empty, in which case getLocale returns null and
     * startInstall adds no language.
     */
    private String languageTag = "";

    private long startTimeMillis;

    /**
     * Request code for startIntentSenderForResult; -1 means the confirmation is launched without
     * expecting a result.
     */
    private int requestCode = -1;

    private NetworkManager.NetworkBroadcastReceiver receiver;

    public LanguageDownload(SplitCallback callback) {
        this.callback = callback;
    }

    public LanguageDownload(SplitCallback callback, String languageTag) {
        this.callback = callback;
        this.languageTag = languageTag == null ? "" : languageTag;
    }

    @Override
    public String getModuleName() {
        // This name is the key in the session map of DynamicModuleManager, so two downloads of the
        // same tag share one entry and the latest started session wins.
        return "Language_" + languageTag;
    }

    @TargetApi(21)
    public Locale getLocale() {
        if (!TextUtils.isEmpty(languageTag)) {
            return Locale.forLanguageTag(languageTag);
        }
        return null;
    }

    @Override
    public SplitCallback getCallback() {
        return callback;
    }

    /**
     * At most one receiver is held at a time; a call while one is registered does nothing.
     */
    @Override
    public synchronized void registerNetwork() {
        if (receiver == null) {
            receiver = new NetworkManager.NetworkBroadcastReceiver(getCallback());
            NetworkManager.register(receiver);
        }
    }

    /**
     * Clears the field after unregistering, so repeated final updates don't unregister twice and
     * registerNetwork can attach a fresh receiver later.
     */
    private synchronized void unregisterReceiver() {
        if (receiver != null) {
            NetworkManager.unregister(receiver);
            receiver = null;
        }
    }

    @Override
    public void setStartTime(long startTime) {
        startTimeMillis = startTime;
    }

    @Override
    public void onStateUpdate(SplitInstallSessionState splitInstallSessionState) {
        if (splitInstallSessionState == null) {
            AabLog.info("splitInstallSessionState == null.");
            return;
        }

        // Updates of other sessions, such as those of other language tasks, are dropped. Of this
        // task's session, only one with languages and no modules is handled.
        if (DynamicModuleManager.getInstance().getSessionId(getModuleName()) != splitInstallSessionState.sessionId()
                || splitInstallSessionState.languages().isEmpty() || !splitInstallSessionState.moduleNames().isEmpty()) {
            return;
        }

        int status = splitInstallSessionState.status();
        // errorCode stays 0 unless the status is FAILED, and the report at the end goes out for
        // every update that passed the filter, whatever its status.
        int errorCode = 0;
        switch (status) {
            case SplitInstallSessionStatus.UNKNOWN:
                AabLog.info("UNKNOWN");
                break;
            case SplitInstallSessionStatus.DOWNLOADING:

                long totalBytesToDownload = splitInstallSessionState.totalBytesToDownload();
                long bytesDownloaded = splitInstallSessionState.bytesDownloaded();

                // The log shows kilobytes by integer division: 1536000 of 3072000 bytes prints
                // 1500/3000. The callback gets the raw byte counts.
                AabLog.info("DOWNLOADING..." + bytesDownloaded / 1024 + "/" + totalBytesToDownload / 1024);
                SplitCallbackDispatcher.notifyProgress(callback, bytesDownloaded, totalBytesToDownload);
                break;
            case SplitInstallSessionStatus.DOWNLOADED:
                AabLog.info("DOWNLOADED");
                break;
            case SplitInstallSessionStatus.INSTALLING:
                AabLog.info("INSTALLING...");
                break;
            case SplitInstallSessionStatus.INSTALLED:
                AabLog.info("INSTALLED");
                SplitCallbackDispatcher.notifyInstalled(callback);
                unregisterReceiver();
                break;
            case SplitInstallSessionStatus.CANCELING:
                AabLog.info("CANCELING...");
                break;
            case SplitInstallSessionStatus.CANCELED:
                AabLog.info("CANCELED");
                SplitCallbackDispatcher.notifyCanceled(callback);
                unregisterReceiver();
                break;
            case SplitInstallSessionStatus.FAILED:
                errorCode = splitInstallSessionState.errorCode();
                AabLog.info("FAILED, errorCode is " + errorCode);
                SplitCallbackDispatcher.notifyFailed(callback, errorCode);
                unregisterReceiver();
                break;
            case SplitInstallSessionStatus.PENDING:
                AabLog.info("PENDING...");
                break;
            case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
                AabLog.info("REQUIRES_USER_CONFIRMATION");
                SplitCallbackDispatcher.notifyConfirmationRequired(callback);
                if (splitInstallSessionState.resolutionIntent() != null) {
                    try {
                        Activity currentActivity = SplitRuntime.getCurrentActivity();
                        // The confirmation is launched for a result only when a current activity
                        // exists and requestCode isn't -1. Otherwise it is launched from the
                        // runtime context without a result, and any failure is only logged.
                        if (currentActivity != null && requestCode != -1) {
                            currentActivity.startIntentSenderForResult(splitInstallSessionState.resolutionIntent().getIntentSender(), requestCode, null, 0, 0, 0);
                        } else {
                            SplitRuntime.getContext().startIntentSender(splitInstallSessionState.resolutionIntent().getIntentSender(), null, 0, 0, 0);
                        }

                    } catch (Exception e) {
                        AabLog.error("REQUIRES_USER_CONFIRMATION", e);
                    }
                }
                break;
            default:
                AabLog.info("DEFAULT");
                break;
        }

        // Measured from setStartTime: started at 5000 ms and updated at 12000 ms elapsed realtime
        // gives 7000. Without a setStartTime call, the base is 0.
        long duration = SystemClock.elapsedRealtime() - startTimeMillis;
        SplitReporter.reportInstallState(getModuleName(), status, errorCode, duration);
    }
}
