/*
 * Tracks one dynamic module's install through Play split-install session updates and answers
 * whether the module is installed. onStateUpdate drops updates from other session ids and caches
 * status and error code in volatile fields so other threads can read them. It then forwards the
 * event to the module's SplitCallback through SplitCallbackDispatcher and hands it to
 * SplitReporter. resolveInstalled caches an installed check in checkState. Both paths start the
 * subclass through startInstallOnce, which skips onStartRequested once started is set. A network
 * receiver added by registerNetwork is released when a session ends canceled, failed or installed.
 */
package app.splitinstall;

import android.app.Activity;
import android.os.SystemClock;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;

import java.util.Set;

import app.splitinstall.callback.SplitCallbackDispatcher;
import app.bundle.dynamic.feature.core.install.DownloadTaskQueue;
import app.bundle.dynamic.feature.core.install.DynamicModuleManager;
import app.splitinstall.loader.SplitCompatInstaller;
import app.splitinstall.report.SplitReporter;
import sg.bigo.mobile.android.aab.utils.AabLog;
import sg.bigo.mobile.android.aab.utils.AabUtils;
import sg.bigo.mobile.android.aab.utils.NetworkManager;

/**
 * Subclasses supply onStartRequested, plus getModuleName and getCallback from SplitModuleTask.
 */
public abstract class SplitModuleState implements SplitModuleTask {

    private Runnable refreshTask;
    private NetworkManager.NetworkBroadcastReceiver networkReceiver;

    // 日志上报参数
    private long startTime;

    // 是否允许发起下载确认
    private boolean confirmable = true;

    /**
     * Set by the first startInstallOnce and never cleared, so onStartRequested is not called again
     * by this instance.
     */
    private volatile boolean started;

    private volatile int status; // 缓存状态，用于其他线程获取最新状态

    private volatile boolean finished;

    /**
     * Written by resolveInstalled and set to 1 on INSTALLED; it also picks the refresh delay and
     * the hasInstalled flag passed to SplitReporter.
     */
    private volatile int checkState;

    // 是否位于前台，应用在后台时不需要主动发起更新确认
    // Read from SplitRuntime as each confirmation request arrives.
    private boolean foreground;

    /**
     * While this is -1, the confirmation intent is started from SplitRuntime's context without a
     * result instead of through the current Activity.
     */
    private int requestCode = -1;

    /**
     * Stays 0 except after a FAILED update, because each accepted update resets it before the
     * switch.
     */
    private volatile int errorCode;

    private void startInstallOnce() {
        if (!started) {
            started = true;
            onStartRequested();
        }
    }

    /**
     * Keeps at most one delayed installed-state report pending: removing the posted task before
     * posting again means repeated calls restart the delay instead of stacking reports.
     */
    private void scheduleRefresh() {
        if (refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    SplitReporter.reportInstalledOnce(getModuleName(), checkState == 1);
                }
            };
        }
        // 1000 ms once the module is known installed, otherwise 2 * 60 * 1000 = 120000 ms, two
        // minutes.
        long delayMillis = checkState == 1 ? 1000 : 2 * 60 * 1000;
        AabUtils.removeCallbacks(refreshTask);
        AabUtils.postDelayed(refreshTask, delayMillis);
    }

    private void unregisterNetwork() {
        if (networkReceiver != null) {
            NetworkManager.unregister(networkReceiver);
            networkReceiver = null;
        }
    }

    public abstract void onStartRequested();

    @Override
    public void onStateUpdate(SplitInstallSessionState splitInstallSessionState) {
        if (splitInstallSessionState == null) {
            AabLog.info("splitInstallSessionState == null.");
            return;
        }

        // Only the session id stored for this module is accepted, so another module's session
        // cannot change this state.
        if (DynamicModuleManager.getInstance().getSessionId(getModuleName()) != splitInstallSessionState.sessionId()) {
            // 如果拿到回调但是sessionId不一致，则丢掉
            return;
        }

        int value = splitInstallSessionState.status();
        // 正常下载，则重置错误码
        errorCode = 0;
        // status and finished are overwritten on every accepted update, so any update arriving
        // after a terminal one clears finished again.
        status = value;
        // 如果正常更新，则重置完成状态
        finished = false;
        switch (value) {
            case 7: // CANCELED
                AabLog.info("CANCELED");
                SplitCallbackDispatcher.notifyCanceled(getCallback());
                finished = true;
                // After a cancel or failure, later confirmation prompts are suppressed until
                // setConfirmable(true) is called.
                confirmable = false;
                unregisterNetwork();
                break;
            case 9: // CANCELING
                AabLog.info("CANCELING...");
                break;
            case 3: // DOWNLOADED
                AabLog.info("DOWNLOADED");
                break;
            case 2: // DOWNLOADING
                long totalBytesToDownload = splitInstallSessionState.totalBytesToDownload();
                long bytesDownloaded = splitInstallSessionState.bytesDownloaded();
                AabLog.info("DOWNLOADING..." + bytesDownloaded / 1024 + "/" + totalBytesToDownload / 1024);
                SplitCallbackDispatcher.notifyProgress(getCallback(), bytesDownloaded, totalBytesToDownload);
                break;
            case 6: // FAILED
                errorCode = splitInstallSessionState.errorCode();
                AabLog.info("FAILED, errorCode is " + errorCode);
                SplitCallbackDispatcher.notifyFailed(getCallback(), errorCode);
                finished = true;
                confirmable = false;
                unregisterNetwork();
                break;
            case 5: // INSTALLED
                AabLog.info("INSTALLED");

                // A fresh package context replaces SplitRuntime's base context and SplitCompat is
                // applied to the Application, both before onStartRequested and notifyInstalled
                // run.
                SplitRuntime.createNewContext();

                SplitCompatInstaller.installSplitCompat(SplitRuntime.getApplication());

                startInstallOnce();
                checkState = 1;
                finished = true;
                scheduleRefresh();

                SplitCallbackDispatcher.notifyInstalled(getCallback());
                DownloadTaskQueue.getInstance().scheduleTask(0);
                unregisterNetwork();
                break;
            case 4: // INSTALLING
                AabLog.info("INSTALLING...");
                break;
            case 1: // PENDING
                AabLog.info("PENDING...");
                break;
            case 8: // REQUIRES_USER_CONFIRMATION
                AabLog.info("REQUIRES_USER_CONFIRMATION");
                SplitCallbackDispatcher.notifyConfirmationRequired(getCallback());
                foreground = SplitRuntime.isForeground();
                // The prompt is launched only when the app is in front, confirmation is allowed
                // and Play supplied a resolution intent; otherwise only the callback hears about
                // it.
                if (foreground && confirmable && splitInstallSessionState.resolutionIntent() != null) {
                    try {
                        Activity current = SplitRuntime.getCurrentActivity();
                        // With no live Activity or no request code, the intent is started from the
                        // context and no result comes back; otherwise the current Activity starts
                        // it for result under requestCode.
                        if (current == null || requestCode == -1) {
                            SplitRuntime.getContext().startIntentSender(splitInstallSessionState.resolutionIntent().getIntentSender(),
                                    null, 0, 0, 0);
                        } else {
                            current.startIntentSenderForResult(splitInstallSessionState.resolutionIntent().getIntentSender(),
                                    requestCode, null, 0, 0, 0);
                        }

                    } catch (Exception e) {
                        // A launch failure is logged and not rethrown, so the install-state report
                        // after the switch still runs.
                        AabLog.error("REQUIRES_USER_CONFIRMATION", e);
                    }
                }
                break;
            case 0: // UNKNOWN
                AabLog.info("UNKNOWN");
                break;
            default:
                AabLog.info("DEFAULT");
                break;
        }
        // Every accepted update goes to the reporter, which decides which statuses become a
        // report. If setStartTime was never called, startTime is 0 and the duration is the whole
        // elapsedRealtime since boot.
        SplitReporter.reportInstallState(getModuleName(), value, errorCode, SystemClock.elapsedRealtime() - startTime);
    }

    public int getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getErrorCode() {
        return errorCode;
    }


    /**
     * 是否正在后台下载
     *
     * @return true为后台下载，false为没有
     */
    public boolean isRecorded() {
        // True only while no CANCELED, FAILED or INSTALLED update has arrived since the last
        // update and the manager still lists the module as downloading.
        return !finished && DynamicModuleManager.getInstance().isDownloading(getModuleName());
    }

    /**
     * 是否位于前台，决定是否可以发起下载确认
     */
    public boolean isForeground() {
        return foreground;
    }

    /**
     * @return true为已安装，false为未安装
     */
    public boolean isInstalled() {
        return resolveInstalled(true);
    }

    /**
     * Passing false skips posting the delayed installed-state report. With the legacy SDK the
     * module always counts as installed.
     */
    public boolean resolveInstalled(boolean scheduleRefresh) {
        if (DynamicModuleManager.isLegacySdk) {
            startInstallOnce();
            checkState = 1;
            if (scheduleRefresh) {
                scheduleRefresh();
            }
            return true;
        }

        // checkState: 0 未检查，1 已安装，-1 未安装
        boolean installed = false;
        switch (checkState) {
            case 1:
                installed = true;
                break;
            case 0:
                // The installed-module set is queried only while checkState is 0. A first call
                // that finds the module stores 1, so later calls return true without querying. One
                // that misses stores -1, and later calls return false until an INSTALLED update
                // sets 1.
                if (getInstalledModules().contains(getModuleName())) {
                    installed = true;
                    checkState = 1;
                } else {
                    checkState = -1;
                }
                break;
            case -1:
            default:
                break;
        }

        if (scheduleRefresh) {
            scheduleRefresh();
        }

        if (installed) {
            startInstallOnce();
        }

        return installed;
    }

    public boolean isConfirmable() {
        return confirmable;
    }

    /**
     * 已安装的模块
     */
    public Set<String> getInstalledModules() {
        return DynamicModuleManager.getInstance().getInstalledModules();
    }

    public void recordInstalled() {
        DynamicModuleManager.getInstance().cancelInstall(getModuleName());
    }

    /**
     * 注册网络监听
     */
    @Override
    public void registerNetwork() {
        // Holds at most one receiver, so repeated calls register nothing more.
        if (networkReceiver == null) {
            networkReceiver = new NetworkManager.NetworkBroadcastReceiver(getCallback());
            NetworkManager.register(networkReceiver);
        }
    }

    public void setConfirmable(boolean confirmable) {
        this.confirmable = confirmable;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

}
