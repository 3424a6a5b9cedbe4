/*
 * Tracks sequenced requests until a matching response, expiry or cancellation, and routes incoming
 * packets to per-uri callbacks. sendRequest stamps an id and deadline, queues the request, sends
 * it at once if the link allows, and starts checkTask, which each second expires, resends or
 * first-sends queued requests. dispatchResponse completes requests whose resUri and parsed seqId
 * match, then fires every callback for that uri. Every access to pendingTasks and callbacks is
 * posted to the NETWORK task type, while onTaskEnd and onCallbackEnd run on BACKGROUND.
 */
package app.longlink;

import android.os.SystemClock;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.socket.SocketClient;
import sg.bigo.bigowebsocket.stat.ProtoStatCollector;
import sg.bigo.bigowebsocket.utils.BackgroundExecutor;
import sg.bigo.bigowebsocket.utils.Logger;

public class EnsureSender {
    /**
     * Written by setConnected from any thread and read on NETWORK tasks, hence volatile;
     * non-direct requests go out only while it is true.
     */
    private volatile boolean connected; //只有连接成功才能发送
    /**
     * Only startCheckTask sets it and only stopCheckTask clears it, so it stays true across
     * checkTask's own one-second reposts and blocks a second posting.
     */
    private boolean checkRunning; //是否开启了定时重传任务

    private SocketClient linkManager;
    /**
     * Requests awaiting a reply, in submit order; each leaves on a matching response, on expiry,
     * or in cancelAll.
     */
    private final LinkedList<SeqRequest> pendingTasks = new LinkedList();
    /**
     * Handlers keyed by response uri; responses never remove them, only removeCallback does, and a
     * handler added twice is called twice.
     */
    private final SparseArray<LinkedList<CallbackRequest>> callbacks = new SparseArray();

    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            List<SeqRequest> list = new ArrayList<>();
            Iterator iterator = pendingTasks.iterator();
            while (iterator.hasNext()) {
                SeqRequest r = (SeqRequest) iterator.next();
                // Expiry is tested before resend, so with timeout 10000 and resendCount 0 nextTs
                // equals the deadline and the request expires without ever being resent.
                if (r.startTS + r.timeout < now) { //超时
                    iterator.remove();
                    Logger.logInfo("checkTask send timeout");
                    finishTask(r, SeqRequest.RET_RES_TIMEOUT, null);
                    statReporter.onTimeout(r.seqId());
                } else if (r.nextTs < now) { //重发
                    // Example with timeout 10000 and resendCount 1: nextTs starts at startTS+5000,
                    // the first tick after that resends and moves it to startTS+10000, and the
                    // request then expires. Timing is only as fine as the one-second tick.
                    r.nextTs += r.timeout / (r.resendCount + 1);
                    list.add(r);
                } else if (!r.hadSent) { //还未发送
                    list.add(r);
                }
            }
            // Rescheduling happens before sending; an empty queue ends the loop until
            // startCheckTask restarts it.
            if (pendingTasks.isEmpty()) stopCheckTask(); else BackgroundExecutor.executeDelayed(BackgroundExecutor.TaskType.NETWORK, checkTask, 1000L);
            LongLink sender = linkManager.getConnection();
            // directSend is not consulted here, so resends of direct requests also wait for
            // connected; if this check fails the chosen requests wait for a later tick, with
            // nextTs already advanced.
            if (sender != null && linkManager.isConnected() && connected) {
                Iterator iterator1 = list.iterator();
                while (iterator1.hasNext()) {
                    SeqRequest r = (SeqRequest) iterator1.next();
                    r.hadSent = true;
                    Logger.logWarn("EnsureSender resend uri: " + r.reqUri() + ", seqid: " + r.seqId);
                    sender.send(r.req2Buf());
                }
            }
        }
    };

    private ProtoStatCollector statReporter;

    public EnsureSender(@NonNull SocketClient linkManager, ProtoStatCollector statReporter) {
        this.linkManager = linkManager;
        this.statReporter = statReporter;
    }

    private void stopCheckTask() {
        Logger.logTrace("stopCheckTask mCheckTaskRunning=" + this.checkRunning);
        BackgroundExecutor.cancel(BackgroundExecutor.TaskType.NETWORK, this.checkTask);
        this.checkRunning = false;
    }

    private void startCheckTask() {
        Logger.logTrace("startCheckTask mCheckTaskRunning=" + this.checkRunning);
        if (!this.checkRunning) {
            BackgroundExecutor.executeDelayed(BackgroundExecutor.TaskType.NETWORK, this.checkTask, 1000L);
            this.checkRunning = true;
        }
    }

    public void dispatchResponse(LongLink ll, final Packet packet) {
        BackgroundExecutor.execute(BackgroundExecutor.TaskType.NETWORK, new Runnable() {
            @Override
            public void run() {
                Iterator iterator = pendingTasks.iterator();
                Response res = null;
                while (iterator.hasNext()) {
                    SeqRequest seqRequest = (SeqRequest) iterator.next();
                    if ((seqRequest != null) && (seqRequest.resUri() == packet.uri)) {
                        // The packet is parsed lazily and reused for later requests of the same
                        // resUri until one matches; a failed parse leaves res null so the next
                        // candidate retries. Example: pending seq 3 and 5, both resUri 7, packet
                        // carries seq 5: parsed once at seq 3, mismatched, reused at seq 5, which
                        // matches and is removed.
                        if (res == null) {
                            try {
                                res = seqRequest.buf2Res(packet);
                            } catch (Exception e) {
                                Logger.logErrorWithCause("EnsureSender buf2Res error", e);
                            }
                        }
                        if ((res != null) && (res.getSeqId() == seqRequest.seqId())) {
                            // Success is reported to statReporter; expiry in checkTask uses
                            // onTimeout instead.
                            iterator.remove();
                            statReporter.onRequestDone(seqRequest.seqId());
                            finishTask(seqRequest, seqRequest.RET_RES_SUCCESS, res);
                            // 匹配后继续检查其余任务，重新解析
                            res = null;
                        }
                    }
                }
                // Each callback parses the packet itself and hears only of success, when its
                // buf2Res returns non-null.
                LinkedList<CallbackRequest> list = callbacks.get(packet.uri);
                if ((list != null) && (list.size() > 0)) {
                    for (int i = 0; i < list.size(); i++) {
                        CallbackRequest callbackRequest = list.get(i);
                        if (callbackRequest != null) {
                            res = callbackRequest.buf2Res(packet);
                            if (res != null) {
                                finishCallback(callbackRequest, CallbackRequest.RET_RES_SUCCESS, res);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The id comes from linkManager.nextId before queuing, so it is fixed before any send.
     */
    public void sendRequest(@NonNull final SeqRequest request) {
        BackgroundExecutor.execute(BackgroundExecutor.TaskType.NETWORK, new Runnable() {
            @Override
            public void run() {
                request.startTS = SystemClock.elapsedRealtime();
                // Integer division: timeout 10000 with resendCount 2 gives an interval of 3333 ms.
                request.nextTs = request.startTS + request.timeout / (request.resendCount + 1);
                request.setSeqId(linkManager.nextId());
                pendingTasks.add(request);
                startCheckTask();
                LongLink sender = linkManager.getConnection();
                // directSend bypasses only the connected flag; without a live connection the send
                // is deferred to checkTask, which does require connected.
                if (sender != null && linkManager.isConnected() && (request.directSend || connected)) {
                    request.hadSent = true;
                    sender.send(request.req2Buf());
                }
                statReporter.onRequest(request.reqUri(), request.seqId());
            }
        });
    }

    public void removeCallback(final int resUri, final CallbackRequest callback) {
        BackgroundExecutor.execute(BackgroundExecutor.TaskType.NETWORK, new Runnable() {
            @Override
            public void run() {
                LinkedList<CallbackRequest> list = callbacks.get(resUri);
                if (list != null) {
                    list.remove(callback);
                }
            }
        });
    }

    public void addCallback(final int resUri, final CallbackRequest callback) {
        BackgroundExecutor.execute(BackgroundExecutor.TaskType.NETWORK, new Runnable() {
            @Override
            public void run() {
                LinkedList<CallbackRequest> list = callbacks.get(resUri);
                if (list == null) {
                    list = new LinkedList<>();
                    callbacks.put(resUri, list);
                }
                list.add(callback);
            }
        });
    }

    /**以超时结束所有等待中的任务，并停止重传*/
    public void cancelAll() {
        BackgroundExecutor.execute(BackgroundExecutor.TaskType.NETWORK, new Runnable() {
            @Override
            public void run() {
                // Tasks end with RET_RES_TIMEOUT; statReporter gets no timeout event here, unlike
                // expiry in checkTask.
                Iterator iterator = pendingTasks.iterator();
                while (iterator.hasNext()) {
                    SeqRequest r = (SeqRequest) iterator.next();
                    iterator.remove();
                    finishTask(r, SeqRequest.RET_RES_TIMEOUT, null);
                }
                // Cancels the pending check tick once the queue is empty; registered callbacks
                // stay in place.
                stopCheckTask();
            }
        });
    }

    /**
     * Completion is handed to the BACKGROUND task type so onTaskEnd runs off NETWORK; a null task
     * is ignored.
     */
    private void finishTask(final SeqRequest task, final int ret, final Response res) {
        if (task == null) {
            return;
        }
        BackgroundExecutor.execute(BackgroundExecutor.TaskType.BACKGROUND, new Runnable() {
            @Override
            public void run() {
                task.onTaskEnd(ret, res);
            }
        });
    }

    private void finishCallback(final CallbackRequest callback, final int ret, final Response res) {
        if (callback == null) {
            return;
        }
        BackgroundExecutor.execute(BackgroundExecutor.TaskType.BACKGROUND, new Runnable() {
            @Override
            public void run() {
                callback.onCallbackEnd(ret, res);
            }
        });
    }

    /**
     * Turning this on sends nothing by itself; queued requests go out on the next checkTask tick.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
