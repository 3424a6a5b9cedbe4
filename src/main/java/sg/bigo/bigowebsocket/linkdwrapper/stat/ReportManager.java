/*
 * Drives reporting for the linkd wrapper. While started, a background task runs every three
 * minutes: it pulls proto stat reports from the LinkdWrapper, drops empty ones and hands the rest
 * to the PropertyListener as maps. Alongside this, a NetCoverStatManager tracks foreground and
 * connection time. Going to the background sends the net-cover stats, at most once per minute, and
 * cancels the periodic task; returning to the foreground schedules it again. Network availability
 * reported by the WrapperFactory's receiver starts and stops the net-cover timers, and
 * setForeground is ignored until start() has run.
 */
package sg.bigo.bigowebsocket.linkdwrapper.stat;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import sg.bigo.bigowebsocket.linkdwrapper.LinkdConnState;
import sg.bigo.bigowebsocket.linkdwrapper.LinkdConnection;
import sg.bigo.bigowebsocket.linkdwrapper.LinkdWrapper;
import sg.bigo.bigowebsocket.linkdwrapper.StateListener;
import sg.bigo.bigowebsocket.linkdwrapper.WrapperFactory;
import sg.bigo.bigowebsocket.stat.ProtoStatReport;
import sg.bigo.bigowebsocket.utils.BackgroundExecutor;
import sg.bigo.bigowebsocket.utils.Logger;

/**
 * 上报类
 */
public class ReportManager implements StateListener {
    /**
     * Delay between periodic proto reports; the task reschedules itself with this delay after
     * every run.
     */
    private static final long reportIntervalMillis = TimeUnit.MINUTES.toMillis(3);
    /**
     * Minimum gap between two net-cover reports sent on a switch to the background.
     */
    private static final long minReportGapMillis = TimeUnit.MINUTES.toMillis(1);

    private LinkdWrapper protoSource;
    private NetCoverStatManager netCoverStat;
    private WrapperFactory connManager;
    private boolean started;
    private boolean foreground;
    private LinkdConnection.PropertyListener reportListener;

    /**
     * Seeded at construction, so a switch to the background within the first minute sends nothing.
     */
    private long lastReportMillis;
    private Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            // With no listener, reports are not fetched, but the task still reschedules below, so
            // reporting resumes once setListener supplies one.
            if (reportListener != null) {
                List<ProtoStatReport> reports = protoSource.getStatReports();

                if (reports != null && reports.size() > 0) {
                    List<Map<String, String>> statsToUpload = new ArrayList<>();
                    for (ProtoStatReport report : reports) {
                        if (!report.isEmpty()) {
                            statsToUpload.add(report.toMap());
                        }
                    }

                    if (statsToUpload.size() > 0)
                        reportListener.onProtoStats(statsToUpload);
                }
            }

            // Rescheduling itself keeps the three-minute cycle going until cancelReport removes
            // the pending run.
            BackgroundExecutor.executeDelayed(BackgroundExecutor.TaskType.BACKGROUND,
                    this, reportIntervalMillis);
        }
    };

    public ReportManager(
            boolean isInForeground,
            @NonNull LinkdConnState connectionState,
            @NonNull LinkdWrapper protoSource,
            @NonNull WrapperFactory linkdConnectionManager) {

        this.foreground = isInForeground;
        this.connManager = linkdConnectionManager;
        this.netCoverStat = new NetCoverStatManager(connectionState, isInForeground);
        this.protoSource = protoSource;
        this.lastReportMillis = SystemClock.elapsedRealtime();
    }

    private void cancelReport() {
        BackgroundExecutor.cancel(BackgroundExecutor.TaskType.BACKGROUND, reportTask);
    }

    private void scheduleReport() {
        BackgroundExecutor.executeDelayed(BackgroundExecutor.TaskType.BACKGROUND, reportTask, reportIntervalMillis);
    }

    private void reportNetCover() {
        if (reportListener != null) {
            reportListener.onNetCoverStat(netCoverStat.collectStats());
        }
    }

    public void setForeground(boolean foreground) {
        if (!started)
            return;

        if (this.foreground == foreground)
            return;

        this.foreground = foreground;
        netCoverStat.setForeground(foreground);

        if (foreground) {
            // Restarts the periodic proto reports that the background branch cancelled.
            scheduleReport();
        } else {
            //避免频繁触发后台上报，满足时间后再触发一次后台，并且取消定时拉任务
            long currentTimeMillis = SystemClock.elapsedRealtime();
            // For example, with the last report at 30 s, a switch at 80 s fails 30 + 60 <= 80 and
            // sends nothing; a switch at 95 s sends a report and makes 95 s the new reference.
            if (lastReportMillis + minReportGapMillis <= currentTimeMillis) {
                lastReportMillis = currentTimeMillis;

                reportNetCover();
            }
            // The periodic task is cancelled in the background whether or not net cover was sent.
            cancelReport();
        }
    }

    public void setListener(LinkdConnection.PropertyListener listener) {
        this.reportListener = listener;
    }

    /**
     * Session stats go through the listener's onSessionStat callback. Periodic proto lists use
     * onProtoStats, and net coverage uses onNetCoverStat.
     */
    public void reportSession(SessionStat sessionStat) {
        // Without a session stat or a listener, the stat is dropped after a warning.
        if (sessionStat == null || reportListener == null) {
            Logger.logWarn("ReportManager sessionStat or reportListener is null");
            return;
        }

        reportListener.onSessionStat(sessionStat.toMap());
    }

    public void start() {
        // started is set first, so a network callback that arrives during registration below
        // already sees it.
        started = true;
        netCoverStat.start();
        scheduleReport();
        connManager.getNetworkReceiver().addListener(this);
    }

    @Override
    public void onStateChanged(boolean available) {
        // An unavailable network, or any callback while stopped, stops the net-cover timers;
        // restarting them needs both availability and started.
        if (available && started) {
            netCoverStat.start();
        } else {
            netCoverStat.stop();
        }
    }

    /**
     * Reverses start(): the timers pause, the pending report is cancelled and network callbacks
     * stop.
     */
    public void stop() {
        started = false;
        netCoverStat.stop();
        cancelReport();
        connManager.getNetworkReceiver().removeListener(this);
    }
}
