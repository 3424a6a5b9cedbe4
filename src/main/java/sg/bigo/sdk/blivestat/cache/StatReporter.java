/*
 * Routes statistics events and base records to two places: a local EventSink or
 * BaseStaticsReporter, and an upload path through ReportRouter. Each report method asks
 * listenerFilter whether to hand the data to the local handler and uploadFilter whether to upload
 * it. An allowed upload is queued in CacheManager while ReportSwitch is still unset, and is
 * otherwise sent on sender channel 2. initSender registers the result callback on channel 1, which
 * keeps success and failure counters for priority 99 sends and resends failed type-1 commands over
 * channel 2 when ReportSwitch allows their uri.
 */
package sg.bigo.sdk.blivestat.cache;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sg.bigo.common.AppContext;
import sg.bigo.sdk.blivestat.DauStatusRecorder;
import sg.bigo.sdk.blivestat.StatisSdk;
import sg.bigo.sdk.blivestat.database.StatCacheManager;
import sg.bigo.sdk.blivestat.device.MapUtils;
import sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo;
import sg.bigo.sdk.blivestat.info.basestat.proto.BigoDailyReport;
import sg.bigo.sdk.blivestat.info.basestat.proto.BigoInstall;
import sg.bigo.sdk.blivestat.info.basestat.proto.BigoLogin;
import sg.bigo.sdk.blivestat.info.basestat.proto.BigoRegister;
import sg.bigo.sdk.blivestat.info.eventstat.EventSink;
import sg.bigo.sdk.blivestat.info.report.BaseStaticsReporter;
import sg.bigo.sdk.blivestat.log.LogRouter;
import sg.bigo.sdk.blivestat.report.ReportRouter;
import sg.bigo.sdk.blivestat.report.SendResultCallback;
import sg.bigo.sdk.blivestat.state.StateCodes;
import sg.bigo.svcapi.proto.ProtoUtils;

public class StatReporter {
    /**
     * Both filters are static and shared by every report method. As initialised, uploadFilter
     * accepts no call, so the queue-or-send branches stay idle, while listenerFilter accepts every
     * call.
     */
    private static CacheFilter uploadFilter = new RejectAllFilter();
    private static CacheFilter listenerFilter = new AcceptAllFilter();

    public static void initSender(final Context context) {
        ReportRouter.senderFor(context, 1).setResultCallback(
            new SendResultCallback() {
                // Priority 100 can trigger a current-page report when logging is enabled; priority 99
                // counts current-page results in DauStatusRecorder.
                @Override
                public void onSendSuccess(String key, byte[] cmd, int priority, long createTime) {
                    if (priority == 100) {
                        LogRouter.debug(
                            "BLiveStatisSDK",
                            "HighPriority Success Sent, HighPriority Cache size: "
                                + StatCacheManager.getHighPriorityCacheSize());
                        if (StatisSdk.getInstance().isLogEnabled()) {
                            StatisSdk.getInstance().reportCurrentPage(true);
                        } else {
                            LogRouter.debug("BLiveStatisSDK", "HighPriority Success Send, but not report CurrentPage");
                        }
                    }
                    if (priority == 99) {
                        LogRouter.debug(
                            "BLiveStatisSDK",
                            "CurrentPage Success Sent, Cache size: " + StatCacheManager.getHighPriorityCacheSize());
                        // The record map is read, updated and saved back whole, so other entries
                        // under current_page_report are kept.
                        Map<String, String> currentPageReportRecords =
                            DauStatusRecorder.getRecords("current_page_report");
                        String successCount =
                            currentPageReportRecords.get("current_page_report_success_count");
                        // A missing count starts at 1; otherwise it is parsed and incremented, so
                        // a stored "4" becomes "5". A value that does not parse is logged and left
                        // as it is, and the record is still saved.
                        if (successCount == null) {
                            currentPageReportRecords.put("current_page_report_success_count", "1");
                        } else {
                            try {
                                currentPageReportRecords.put(
                                    "current_page_report_success_count", String.valueOf(Integer.parseInt(successCount) + 1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        DauStatusRecorder.saveRecord("current_page_report", currentPageReportRecords);
                    }
                }

                @Override
                public void onSendFailure(int type, byte[] cmd, int priority, List<Pair<String, Long>> flow) {
                    // Any exception here, whether from counting, uri parsing or the resend, is
                    // caught and logged, so a failure callback never throws back to the sender.
                    try {
                        if (priority == 100) {
                            LogRouter.debug(
                                "BLiveStatisSDK",
                                "DailyReport Failed Send HighPriority, Cache size: "
                                    + StatCacheManager.getHighPriorityCacheSize());
                        }
                        if (priority == 99) {
                            LogRouter.debug(
                                "BLiveStatisSDK", "CurrentPage Failed Send, Cache size: "
                                    + StatCacheManager.getHighPriorityCacheSize());
                            Map<String, String> currentPageReportRecords =
                                DauStatusRecorder.getRecords("current_page_report");
                            // The failure count follows the same start-at-1, parse-and-increment
                            // rule as the success count.
                            String failCount =
                                currentPageReportRecords.get("current_page_report_failed_count");
                            if (failCount == null) {
                                currentPageReportRecords.put("current_page_report_failed_count", "1");
                            } else {
                                try {
                                    currentPageReportRecords.put(
                                        "current_page_report_failed_count", String.valueOf(Integer.parseInt(failCount) + 1));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            DauStatusRecorder.saveRecord("current_page_report", currentPageReportRecords);
                        }
                        // Only type 1 commands are resent. The uri read from the command is
                        // checked without a tag, so in states 1 and 2 a whitelisted uri is enough,
                        // and an unset state blocks the resend.
                        if (type == 1) {
                            int uri = ProtoUtils.readUri(ByteBuffer.wrap(cmd));
                            if (ReportSwitch.getInstance().isTypeAllowed(uri)) {
                                ReportRouter.senderFor(context, 2).reportBytes(type, cmd, priority, flow);
                            }
                        }
                    } catch (Exception e) {
                        LogRouter.info("BLiveStatisSDK", "retry by tcp e:" + e.getLocalizedMessage());
                    }

                }
            }
        );
    }

    /**
     * Both arguments are ignored and the method only logs, so ReportSwitch is not changed here.
     */
    public static void updateServerConfig(int version, SparseArray<Set<String>> whitelist) {
        LogRouter.info("BLiveStatisSDK", "No tcp channel, can't not use updateServerConfig method");
    }

    /**
     * In this variant for important events, the sink receives true plus the isImportant flag, and
     * an upload is sent with priority 5 instead of the 10 used by the other event methods.
     */
    public static void reportEvent(EventSink sink, String table, Map<String, String> event, boolean isImportant, int key) {
        int code = StateCodes.flushKey;
        // The sink null check comes after the filter, so a null sink only skips local handling;
        // the upload step below still runs.
        if (listenerFilter.accept(code, table, key) && sink != null) {
            sink.handle(table, event, true, isImportant, key);
        }

        if (uploadFilter.accept(code, table, key)) {
            // Until ReportSwitch has a state, events are queued in CacheManager instead of being
            // sent.
            if (ReportSwitch.getInstance().isUnset()) {
                CacheManager.Companion.get().addEvent(event, table);
            } else {
                // Null values are replaced in the caller's own map, which is then cast to HashMap,
                // so the map passed in must be a HashMap on this path or the cast throws.
                MapUtils.replaceNulls(event);
                ReportRouter.senderFor(AppContext.getContext(), 2).reportEvent(
                        1, table, (HashMap) event,
                        5, null);
            }
        }
    }

    /**
     * In this variant for regular events, the sink receives false for both flags and uploads use
     * priority 10.
     */
    public static void reportEvent(EventSink sink, String table, Map<String, String> event, int key) {
        int stateCode = StateCodes.flushKey;
        if (listenerFilter.accept(stateCode, table, key)) {
            if (sink != null) {
                sink.handle(table, event, false, false, key);
            }
        } else {
            // When the filter rejects the current-page table, only a debug line is logged and
            // nothing else changes.
            if (table.equals("010106001")) {
                LogRouter.debug("BLiveStatisSDK", "ReportCurrentPage no need report");
            }
        }

        if (uploadFilter.accept(stateCode, table, key)) {
            if (ReportSwitch.getInstance().isUnset()) {
                CacheManager.Companion.get().addEvent(event, table);
            } else {
                MapUtils.replaceNulls(event);
                ReportRouter.senderFor(AppContext.getContext(), 2).reportEvent(
                        1, table, (HashMap) event,
                        10, null);
            }
        }
    }

    public static void reportEventList(EventSink sink, String table, List<Map<String, String>> events, int key) {
        int stateCode = StateCodes.flushKey;
        if (listenerFilter.accept(stateCode, table, key) && sink != null) {
            sink.handleList(table, events, key);
        }

        if (uploadFilter.accept(stateCode, table, key)) {
            // While the switch is unset, every event is queued separately; otherwise each is sent
            // separately. An empty list does nothing on either path, and a null list throws once
            // this branch is reached.
            if (ReportSwitch.getInstance().isUnset()) {
                for (Map<String, String> event : events) {
                    CacheManager.Companion.get().addEvent(event, table);
                }
            } else {
                for (Map<String, String> event : events) {
                    MapUtils.replaceNulls(new HashMap<String, String>(event));
                    // Each element is cast to HashMap, so list elements must be HashMaps when they
                    // are sent.
                    ReportRouter.senderFor(AppContext.getContext(), 2).reportEvent(
                            1, table, (HashMap) event,
                            10, null);
                }
            }
        }
    }

    /**
     * The four public base-record methods differ only in the record type, and each delegates to
     * reportBaseStatics.
     */
    public static void reportInstall(Context ctx, BigoInstall info, boolean needProcess) {
        reportBaseStatics(ctx, info, needProcess);
    }

    public static void reportLogin(Context ctx, BigoLogin info, boolean needProcess) {
        reportBaseStatics(ctx, info, needProcess);
    }

    public static void reportRegister(Context ctx, BigoRegister info, boolean needProcess) {
        reportBaseStatics(ctx, info, needProcess);
    }

    public static void reportDailyReport(Context ctx, BigoDailyReport info, boolean needProcess) {
        reportBaseStatics(ctx, info, needProcess);
    }

    /**
     * Both filters are asked with a null table and flush key 1. Local handling passes needProcess
     * on to BaseStaticsReporter. The upload queues the record with addInfo while ReportSwitch is
     * unset, and otherwise sends it on channel 2 at priority 10.
     */
    private static void reportBaseStatics(Context ctx, BaseStaticsInfo info, boolean needProcess) {
        // A null record is logged and dropped before any filter or handler is consulted.
        if (info == null) {
            LogRouter.info("BLiveStatisSDK", "reportBaseEvent info==null");
            return;
        }
        
        int stateCode = StateCodes.flushKey;
        if (listenerFilter.accept(stateCode, null, 1)) {
            BaseStaticsReporter.getInstance().reportEvent(info, needProcess);
        }

        if (uploadFilter.accept(stateCode, null, 1)) {
            if (ReportSwitch.getInstance().isUnset()) {
                CacheManager.Companion.get().addInfo(info);
            } else {
                ReportRouter.senderFor(AppContext.getContext(), 2).reportInfo(
                    1, info, 10, null);
            }
        }
    }

    /**
     * Accepts every call regardless of code, table or flush key; it is used as the initial
     * listenerFilter.
     */
    private static class AcceptAllFilter implements CacheFilter {
        @Override
        public boolean accept(int code, String table, int flush) {
            return true;
        }
    }

    /**
     * Rejects every call; it is used as the initial uploadFilter.
     */
    private static class RejectAllFilter implements CacheFilter {
        @Override
        public boolean accept(int code, String table, int flush) {
            return false;
        }
    }
}
