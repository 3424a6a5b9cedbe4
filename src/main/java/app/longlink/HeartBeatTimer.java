/*
 * Keeps a connection alive by sending the configured heartbeat request on link and rescheduling
 * itself through WorkScheduler every interval. Each run checks for timeout before counting another
 * miss, while onPacket, fed every incoming packet, resets the count and reports matching heartbeat
 * replies to statReporter. On timeout it notifies disconnectListener and the Job callback and
 * stops rescheduling. stop makes any later run return at once.
 */
package app.longlink;

import android.content.Context;
import android.os.SystemClock;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicInteger;

import app.jobs.Job;
import sg.bigo.bigowebsocket.stat.ProtoStatCollector;
import sg.bigo.bigowebsocket.utils.Logger;
import sg.bigo.bigowebsocket.utils.WorkScheduler;

/**
 * 一种实现，通过定时器发送心跳包。
 *
 * 两种方式判定心跳超时：1、切到后台30秒后仍有心跳miss；2、心跳连续3次miss
 * 收到长连接的消息后，心跳miss次数清零。
 */
public class HeartBeatTimer implements Job, HeartBeat {

    private Context context;
    private LongLink link;
    private HeartBeatConfig config;
    private HeartBeatListener disconnectListener;

    /**
     * Checked first in run, so a run already scheduled when stop is called sends nothing.
     */
    private boolean running = false; //心跳是否运行
    private Job.Callback listener;
    /**
     * Keyed by response uri, so each new heartbeat replaces the previous entry and only the latest
     * request can be matched to a reply.
     */
    private SparseArray<SeqRequest> pending; // 等待心跳回包
    private AtomicInteger missedBeats;
    /**
     * Zero while in foreground; set only when a switch to background happens while running.
     */
    private long backgroundStartTime = 0; // 切到后台的时间，后台30秒后仍有心跳miss判定无效连接
    private boolean foreground; //前后台运行标识

    public HeartBeatTimer(Context context, @NonNull LongLink link, @NonNull HeartBeatConfig config, boolean isForeground, @NonNull ProtoStatCollector statReporter, HeartBeatListener disconnectListener) {
        this.missedBeats = new AtomicInteger(0);
        this.pending = new SparseArray<>();

        this.context = context;
        this.link = link;
        this.config = config;
        this.foreground = isForeground;
        this.statReporter = statReporter;
        this.disconnectListener = disconnectListener;
    }

    private void sendRequest() {
        SeqRequest request = config.getRequest();
        link.send(request.req2Buf());
        pending.put(request.resUri(), request);
        if (request.seqId() != 0) {
            statReporter.onRequest(request.reqUri(), request.seqId());
        }
    }

    /**
     * Evaluated before run increments the count. With no packets: start sends a beat, runs 1 to 3
     * see 0, 1 and 2 misses and send again, run 4 sees 3 and disconnects, about four intervals
     * after start. In background, the first run more than 30 s after the switch with at least one
     * miss disconnects.
     */
    private boolean isTimedOut() {
        if (backgroundStartTime > 0) {
            long elTime = SystemClock.elapsedRealtime() - backgroundStartTime;
            if (elTime > 30 * 1000 && missedBeats.get() >= 1) {
                return true;
            }
        }
        if (missedBeats.get() >= 3) { // 心跳只有3次miss歇菜
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        if (!running) {
            Logger.logInfo("HeartBeat: already stop");
            return;
        }
        boolean disconnect = isTimedOut();
        // Counted even on the disconnect path; only onPacket resets it.
        missedBeats.incrementAndGet();
        if (disconnect) {
            Logger.logWarn("HeartBeat onDisconnect");
            if (disconnectListener != null) {
                disconnectListener.onDisconnect();
            }
            if (listener != null) {
                listener.onFinished();
            }
            return;
        }
        Logger.logInfo("HeartBeat: sendHeartBeat");
        sendRequest();
        WorkScheduler.schedule(context, HeartBeatTimer.this, config.getInterval(), foreground);
    }

    @Override
    public void start() {
        Logger.logInfo("HeartBeat: startHeartBeat");
        running = true;
        sendRequest();
        WorkScheduler.schedule(context, HeartBeatTimer.this, config.getInterval(), foreground);
    }

    @Override
    public void stop() {
        running = false;
        Logger.logInfo("HeartBeat: stopHeartBeat");
        WorkScheduler.cancel(context, this);
    }

    @Override
    public void setForeground(boolean foreground) {
        // While running, a switch sends a beat at once and replaces the schedule with one using
        // the new foreground flag; while stopped, only the flag changes.
        if (this.foreground != foreground) {
            this.foreground = foreground;
            if (running) {
                if (this.foreground) {
                    backgroundStartTime = 0;
                } else {
                    backgroundStartTime = SystemClock.elapsedRealtime();
                }
                sendRequest();
                WorkScheduler.cancel(context,this);
                WorkScheduler.schedule(context, HeartBeatTimer.this, config.getInterval(), foreground);
            }
        }
    }

    @Override
    public void onPacket(Packet packet) {
        // Any packet counts as a sign of life, not only heartbeat replies.
        missedBeats.set(0);
        SeqRequest request = pending.get(packet.uri);
        if (request != null && packet.uri == request.resUri()) {
            Response response = null;
            try {
                response = request.buf2Res(packet);
            } catch (Exception e) {
                Logger.logErrorWithCause("HeartBeat buf2Res error", e);
            }
            // Only a reply whose seqId equals the pending request's is reported as done.
            if (response != null && response.getSeqId() == request.seqId()) {
                statReporter.onRequestDone(request.seqId());
            }
        }
        // The Job callback hears onFinished on every packet as well as on timeout.
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public void setCallback(Job.Callback cb) {
        listener = cb;
    }

    private ProtoStatCollector statReporter;
}
