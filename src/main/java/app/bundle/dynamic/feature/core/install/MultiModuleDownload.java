/*
 * Requests several modules and languages in one split install session and turns that session's
 * Play Core updates into SplitCallback events and reports. Callers fill the lists returned by
 * getModuleNames and getLocales before passing the task to DynamicModuleManager.startInstall. That
 * method skips empty names and null locales, stamps the start time and registers this task as the
 * listener; it calls registerNetwork once the session starts. The final states INSTALLED, CANCELED
 * and FAILED unregister the network receiver.
 */
package app.bundle.dynamic.feature.core.install;

import android.app.Activity;
import android.os.SystemClock;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.splitinstall.SplitModuleTask;
import app.splitinstall.SplitRuntime;
import app.splitinstall.callback.SplitCallback;
import app.splitinstall.callback.SplitCallbackDispatcher;
import app.splitinstall.report.SplitReporter;
import sg.bigo.mobile.android.aab.utils.AabLog;
import sg.bigo.mobile.android.aab.utils.NetworkManager;

public class MultiModuleDownload implements SplitModuleTask {
    private SplitCallback callback;

    /**
     * Returned by reference from getModuleNames, so callers' additions change what the next
     * startInstall requests.
     */
    private List<String> moduleNames = new ArrayList<>();

    private List<Locale> locales = new ArrayList<>();

    private long startTimeMillis;

    private int requestCode = -1;

    private NetworkManager.NetworkBroadcastReceiver receiver;

    public MultiModuleDownload(SplitCallback callback) {
        this.callback = callback;
    }

    @Override
    public String getModuleName() {
        // A fixed name, so all instances share one key in the session map of DynamicModuleManager
        // and each accepts only updates for the session started last under that key.
        return "MultiModuleDownload";
    }

    public List<String> getModuleNames() {
        return moduleNames;
    }

    public List<Locale> getLocales() {
        return locales;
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

        // Unlike LanguageDownload, only the session id is checked, because this session may carry
        // modules and languages together.
        if (DynamicModuleManager.getInstance().getSessionId(getModuleName()) != splitInstallSessionState.sessionId()) {
            return;
        }

        int status = splitInstallSessionState.status();
        // errorCode stays 0 except on FAILED, and the report below runs for every update that
        // matches the session.
        int errorCode = 0;
        switch (status) {
            case SplitInstallSessionStatus.UNKNOWN:
                AabLog.info("UNKNOWN");
                break;
            case SplitInstallSessionStatus.DOWNLOADING:

                long totalBytesToDownload = splitInstallSessionState.totalBytesToDownload();
                long bytesDownloaded = splitInstallSessionState.bytesDownloaded();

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
                        // The confirmation is launched for a result only with a current activity
                        // and a requestCode other than -1. Otherwise it goes through the runtime
                        // context, and errors are only logged.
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

        // Duration from setStartTime: started at 20000 ms and updated at 26500 ms elapsed realtime
        // reports 6500.
        long duration = SystemClock.elapsedRealtime() - startTimeMillis;
        SplitReporter.reportInstallState(getModuleName(), status, errorCode, duration);
    }
}
