/*
 * Keeps a FIFO queue of module download tasks and works through it from a runnable that runs on
 * the AabUtils handler. Each run polls the head task and acts on its state. An installed task is
 * dropped and the next one runs at once. A new task starts only when processDownloads finds no
 * blocking download. A recorded task is restarted once it has expired or been canceled. Tasks that
 * were started or are waiting go back into the queue, and while any remain the runnable is posted
 * again 1200000 ms later; the queue list is both the shared state and the lock that every queue
 * access takes.
 */
package app.bundle.dynamic.feature.core.install;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import java.util.Iterator;
import java.util.LinkedList;

import app.splitinstall.SplitModuleState;
import app.splitinstall.SplitRuntime;
import sg.bigo.mobile.android.aab.utils.AabLog;
import sg.bigo.mobile.android.aab.utils.AabUtils;
import sg.bigo.mobile.android.aab.utils.NetworkManager;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DownloadTaskQueue {
    /**
     * Created lazily by getInstance with double-checked locking; volatile lets threads that skip
     * the lock see the fully constructed object.
     */
    private static volatile DownloadTaskQueue instance;
    /**
     * Built on the first scheduleTask call and reused afterwards, so removeCallbacks can cancel
     * the run posted earlier before a new one is posted.
     */
    private Runnable taskRunnable;
    /**
     * Delay passed to the latest scheduleTask call; the runnable reads it to tell a run that came
     * from the 1200000 ms reschedule apart from one requested directly.
     */
    private int currentDelayMillis;
    private final LinkedList<DownloadTask> pendingTasks = new LinkedList<>();

    private DownloadTaskQueue() {
    }

    /**
     * Cancels any posted run, then either runs the queue step inline or posts it with the given
     * delay. It runs inline only when the delay is 0 and the caller is already on the AabUtils
     * handler thread. Exceptions are logged and swallowed, so a failed call leaves the queue idle
     * until the next call.
     */
    public void scheduleTask(final int delayMillis) {
        try {
            if (taskRunnable == null) {
                taskRunnable = new Runnable() {
                    @Override
                    public void run() {
                        DownloadTask task;
                        synchronized (pendingTasks) {
                            if (hasPendingTasks()) {

                                // 任务队列头部出队
                                task = pendingTasks.poll();
                                if (task != null) {
                                    // 达到最大保活时间
                                    if (currentDelayMillis == 1200000) {
                                        // A run reached through the 20-minute reschedule clears
                                        // the request's confirmable flag. From then on runTask
                                        // uses its gated retry path, and processDownloads treats
                                        // this task as not coming from a business call.
                                        task.setAllowRetry(false);
                                    }

                                    int taskState = task.getState();

                                    // 已经安装完成
                                    if (taskState == DownloadTask.STATE_INSTALLED) {
                                        // 继续下个任务
                                        scheduleTask(0);
                                        // The installed task is not put back. On the handler
                                        // thread, the nested scheduleTask(0) has already handled
                                        // the next task inline by re-entering the pendingTasks
                                        // monitor, which Java allows.
                                        return;
                                    }

                                    if (taskState == DownloadTask.STATE_INIT) {
                                        // A new task starts only when no other queued download
                                        // blocks it. A started task goes to the tail to be checked
                                        // on later runs, and a blocked one returns to the head so
                                        // it is tried first next time.
                                        if (processDownloads(task.isFromBusinessCall())) {
                                            task.runTask();
                                            enqueueTask(task, false);
                                        } else {
                                            enqueueTask(task, true);
                                        }
                                    } else if (taskState == DownloadTask.STATE_PENDING) {
                                        // A recorded task that has timed out, lost its
                                        // confirmation chance or been canceled is reset and
                                        // started again; either way it stays in the queue.
                                        if (task.shouldRemove()) {
                                            task.resetTask();
                                            task.runTask();
                                        }
                                        enqueueTask(task, false);
                                    }
                                }

                                if (hasPendingTasks()) {
                                    // Any task left in the queue, including one just put back,
                                    // keeps the loop going with another run 20 minutes later. An
                                    // empty queue stops scheduling until someone calls
                                    // scheduleTask again.
                                    scheduleTask(1200000);
                                }
                            }
                        }
                    }
                };
            }

            AabUtils.removeCallbacks(taskRunnable);
            currentDelayMillis = delayMillis;

            if (delayMillis == 0 && Thread.currentThread() == AabUtils.getHandlerThread()) {
                taskRunnable.run();
            } else {
                AabUtils.postDelayed(taskRunnable, delayMillis);
            }

        } catch (Exception ex) {
            AabLog.error("runTask() catch an exception.", ex);
        }
    }

    /**
     * forceHead puts the task ahead of all others. Null tasks are ignored, so poll returns null
     * only when the queue is empty.
     */
    public void enqueueTask(DownloadTask task, boolean forceHead) {
        if (task != null) {
            synchronized (pendingTasks) {
                if (forceHead) {
                    pendingTasks.offerFirst(task);
                } else {
                    pendingTasks.offer(task);
                }
            }
        }
    }

    /**
     * Wraps one SplitModuleState and derives the queue state and expiry rules from it. retryCount
     * belongs to this wrapper, so a new DownloadTask for the same module starts counting from
     * zero.
     */
    public static class DownloadTask {
        private SplitModuleState request;
        private int retryCount;

        public DownloadTask(@NonNull SplitModuleState request) {
            this.request = request;
            this.moduleName = request.getModuleName();
        }

        private String moduleName;

        private final static int STATE_INIT = 0;
        private final static int STATE_PENDING = 1;
        private final static int STATE_INSTALLED = 2;

        boolean isRequiresUserConfirmation() {
            return request.getStatus() == SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION;
        }

        /**
         * True once 1200000 ms of elapsed realtime have passed since the request's start time,
         * which DynamicModuleManager.startInstall stamps when it sends the request.
         */
        boolean isTimedOut() {
            return SystemClock.elapsedRealtime() - request.getStartTime() >= 1200000L;
        }

        boolean isFromBusinessCall() {
            return request.isConfirmable();
        }

        boolean hasInvalidState() {
            return request.getErrorCode() == -10;
        }

        boolean isCanceled() {
            return request.getStatus() == SplitInstallSessionStatus.CANCELED;
        }

        /**
         * 重置任务
         */
        void resetTask() {
            request.recordInstalled();
        }

        void setAllowRetry(boolean retry) {
            request.setConfirmable(retry);
        }

        /**
         * Expired means timed out, or waiting for user confirmation while the request is either
         * not foreground or not from a business call.
         */
        boolean isExpired() {
            return isTimedOut() || (isRequiresUserConfirmation() && (!request.isForeground() || !isFromBusinessCall()));
        }

        boolean shouldRemove() {
            return isExpired() || isCanceled();
        }

        /**
         * A confirmable request goes to DynamicModuleManager.startInstall at once. Any other
         * request is sent only when all of these hold: the error code is not -10, the app is
         * foreground, the network is connected, the Play services status is 0, and the retry
         * budget allows it. Off Wi-Fi, counts 0 through 3 pass, so at most 4 such starts happen;
         * on Wi-Fi at most 7 do.
         */
        void runTask() {

            boolean retry = false;

            try {
                if (!request.isConfirmable()) {
                    if (!hasInvalidState()
                            && SplitRuntime.isForeground()
                            && NetworkManager.isConnected()
                            && (AabUtils.getPlayServicesStatus(SplitRuntime.getContext()) == 0)) {
                        if ((!NetworkManager.isWifi() && retryCount <= 3) || (NetworkManager.isWifi() && retryCount <= 6)) {
                            retryCount++;
                            retry = true;
                        }
                    }

                    if (!retry) {
                        return;
                    }
                }

                AabLog.info("run the task: " + moduleName + ", is from business call ? " + isFromBusinessCall() + ", is show user confirmation ? " + request.isForeground() + ", retryTimes =  " + retryCount);
                DynamicModuleManager.getInstance().startInstall(request);
            } catch (Exception ex) {
                AabLog.error("run() catch an exception.", ex);
            }
        }

        /**
         * Installed is checked before recorded, so a request flagged both ways reads as
         * STATE_INSTALLED and the queue drops it.
         */
        int getState() {
            if (request.isInstalled()) {
                return STATE_INSTALLED;
            }

            if (request.isRecorded()) {
                return STATE_PENDING;
            }

            return STATE_INIT;
        }
    }

    private boolean hasPendingTasks() {
        synchronized (pendingTasks) {
            return pendingTasks.size() > 0;
        }
    }

    /**
     * Checks the queued tasks that are still downloading.
     *
     * @return true if no queued task is downloading after the last reset one
     */
    private boolean processDownloads(boolean isFromBusinessCall) {
        // The task being decided was already polled, so only the others are scanned. Each PENDING
        // task clears the flag and each reset sets it again, so the result follows the last
        // PENDING task in queue order. For [A pending, B pending and expired], A clears the flag
        // and B is reset and sets it, so true comes back while A still counts as downloading.
        synchronized (pendingTasks) {
            boolean allDownloadsFinished = true;
            Iterator<DownloadTask> iterator = pendingTasks.iterator();
            while (iterator.hasNext()) {
                DownloadTask request = iterator.next();
                if (request != null && request.getState() == DownloadTask.STATE_PENDING) {
                    AabLog.info("Downloading  " + request.moduleName + ", please waiting for a minutes.");
                    allDownloadsFinished = false;

                    // Reset expired tasks, and tasks not from a business call when the current one is.
                    if (isFromBusinessCall && !request.isFromBusinessCall() || request.isExpired()) {
                        // Because && binds before ||, an expired task is reset whatever the
                        // caller's origin.
                        request.resetTask();
                        allDownloadsFinished = true;
                    }
                }
            }

            return allDownloadsFinished;
        }
    }

    public static DownloadTaskQueue getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskQueue.class) {
                if (instance == null) {
                    instance = new DownloadTaskQueue();
                }
            }
        }

        return instance;
    }

}
