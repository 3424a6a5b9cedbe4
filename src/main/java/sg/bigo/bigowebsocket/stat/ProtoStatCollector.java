/*
 * Feeds request events into a LinkProtoMap on the background executor and archives filled maps for
 * later collection. Each event callback ignores request id 0, moves to BackgroundExecutor and
 * applies the change under the collector's lock, doing nothing when there is no current map. A map
 * exists only after resetMap, or after a collectReports call made while the gate is connected.
 * onError and collectReports move a non-empty map into reports and clear the current one, and
 * collectReports then exports every archived map and empties the archive.
 */
package sg.bigo.bigowebsocket.stat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.socket.SocketStatus;
import sg.bigo.bigowebsocket.utils.BackgroundExecutor;
import sg.bigo.bigowebsocket.utils.Logger;

public class ProtoStatCollector {
    /**
     * The map for the current connection; it is null from an error, or from a collection made
     * while disconnected, until the next resetMap.
     */
    private LinkProtoMap linkProtoMap;
    private CopyOnWriteArrayList<LinkProtoMap> reports = new CopyOnWriteArrayList<>();
    private SocketStatus gate;
    private boolean enabled;

    public ProtoStatCollector(SocketStatus gate, boolean enabled) {
        this.gate = gate;
        this.enabled = enabled;
    }

    /**
     * Empty maps are dropped instead of archived, so no export is ever built from a map with no
     * uris.
     */
    private void flushPending() {
        synchronized (this) {
            if (linkProtoMap != null && !linkProtoMap.isEmpty()) {
                reports.add(linkProtoMap);
            }
            linkProtoMap = null;
        }
    }

    /**
     * While disabled, the pending request is discarded instead of being counted as a timeout.
     */
    public void onTimeout(int requestId) {
        if (requestId == 0) return;

        BackgroundExecutor.execute(BackgroundExecutor.TaskType.BACKGROUND, new Runnable() {
            @Override
            public void run() {
                synchronized (ProtoStatCollector.this) {
                    if (linkProtoMap != null) {
                        if (!enabled) {
                            linkProtoMap.discardRequest(requestId);
                        } else {
                            linkProtoMap.onTimeout(requestId);
                        }
                    }
                }
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void resetMap() {
        synchronized (this) {
            linkProtoMap = new LinkProtoMap();
        }
    }

    /**
     * Enabled and connected are checked on the caller's thread before posting. Requests sent while
     * disabled or disconnected are therefore never tracked, and their later responses find no
     * entry.
     */
    public void onRequest(int uri, int requestId) {
        if (requestId == 0) return;

        if (!enabled) return;

        if (!gate.isConnected()) return;

        BackgroundExecutor.execute(BackgroundExecutor.TaskType.BACKGROUND, new Runnable() {
            @Override
            public void run() {
                synchronized (ProtoStatCollector.this) {
                    if (linkProtoMap != null) {
                        linkProtoMap.onRequest(uri, requestId);
                    }
                }
            }
        });
    }

    /**
     * While disabled, the pending request is discarded instead of being timed.
     */
    public void onRequestDone(int requestId) {
        if (requestId == 0) return;

        BackgroundExecutor.execute(BackgroundExecutor.TaskType.BACKGROUND, new Runnable() {
            @Override
            public void run() {
                synchronized (ProtoStatCollector.this) {
                    if (linkProtoMap != null) {
                        if (!enabled) {
                            linkProtoMap.discardRequest(requestId);
                        } else {
                            linkProtoMap.onResponseTimed(requestId);
                        }
                    }
                }
            }
        });
    }

    /**
     * 底层发生了错误, 归档当前的统计
     *
     * @param err:        错误码
     * @param statusDesc: 描述
     */
    public void onError(int err, String statusDesc) {
        // Archives without creating a new map, so events after an error are ignored until resetMap
        // or a collectReports made while connected.
        flushPending();
    }

    /**
     * 收集并清除状态
     */
    public List<ProtoStatReport> collectReports() {
        // Write back responses
        flushPending();

        // Reset for next collection
        if (gate.isConnected()) {
            // When disconnected, no new map is created and tracking stays off until resetMap.
            synchronized (this) {
                linkProtoMap = new LinkProtoMap();
            }
        }

        List<ProtoStatReport> output = new ArrayList<>();
        synchronized (this) {
            if (!reports.isEmpty()) {
                // Each archived map is exported once and then cleared with the rest of the list.
                for (LinkProtoMap proto : reports) {
                    ProtoStatReport singleReport = proto.exportReport();
                    Logger.logTrace("PProtoStatReport --> " + singleReport.toString());
                    output.add(singleReport);
                }

                Logger.logInfo("sending report, size:" + reports.size());
                reports.clear();
            }
        }

        return output;
    }
}
