/*
 * Serializes event batches and base statistics into byte arrays through ProtoUtils, behind a
 * single shared instance that implements EventStatsBuilder. encodeEvents builds a common header
 * with AbstractCommonStats.getInstance and CommonStatsFiller, attaches the events and session id,
 * and merges CommonParams into each event's log_extra. It then encodes the header under its own
 * uri. encodeStatics merges the same params into one BaseStaticsInfo. Both methods return
 * EMPTY_BYTES when encoding yields nothing.
 */
package sg.bigo.sdk.blivestat.info.eventstat.common;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.bigo.sdk.blivestat.ad.StatConfig;
import sg.bigo.sdk.blivestat.device.SessionUtils;
import sg.bigo.sdk.blivestat.device.SystemInfo;
import sg.bigo.sdk.blivestat.info.BigoCommonEvent;
import sg.bigo.sdk.blivestat.info.CommonParams;
import sg.bigo.sdk.blivestat.info.basestat.proto.BaseStaticsInfo;
import sg.bigo.sdk.blivestat.info.eventstat.EventStatsBuilder;
import sg.bigo.sdk.blivestat.log.LogRouter;
import sg.bigo.sdk.blivestat.state.IntervalConfig;
import sg.bigo.svcapi.proto.ProtoUtils;

/**
 * 处理数据编码
 */

public class EventStatsEncoder implements EventStatsBuilder {

    private EventStatsEncoder() {
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates exactly one instance even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final EventStatsEncoder INSTANCE = new EventStatsEncoder();
    }

    public static EventStatsEncoder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public byte[] encodeEvents(Context context, String appKey, List<BigoCommonEvent> eventList, Map<String, String> abExtra
            , boolean useHttps, List<Pair<String, Long>> eventRecord) {
        long cost;
        long startTime;
        // 填充固定字段
        AbstractCommonStats commonInfo = AbstractCommonStats.getInstance(IntervalConfig.getInterval());
        CommonStatsFiller.fillCommonStats(context, commonInfo, StatConfig.getConfig());
        // 填充可变字段
        commonInfo.events = eventList;
        commonInfo.session_id = SessionUtils.getSessionId();

        if (commonInfo instanceof IndigoCommonStats) {
            IndigoCommonStats indigoCommonStats = (IndigoCommonStats) commonInfo;
            // A non-null abExtra is copied, so the caller's map is not modified. When it is null,
            // the Indigo stats keep their existing abExtra map, and the two puts below write into
            // that map.
            if (abExtra != null) {
                indigoCommonStats.abExtra = new HashMap<>(abExtra);
            }
            // __bg__ is "0" in the main process and "1" in any other process.
            String bgStr = String.valueOf(StatConfig.isMainProcess() ? 0 : 1);
            indigoCommonStats.abExtra.put("__bg__", bgStr);
            indigoCommonStats.abExtra.put("abi", SystemInfo.getCpuAbis());
        }

        // A caller-supplied list receives one (event_id, recordTime) pair for each event with a
        // positive recordTime. When the list is null, the pairs go into a local list and are
        // discarded.
        List<Pair<String, Long>> currentReocrds = eventRecord == null ? new ArrayList<Pair<String, Long>>() : eventRecord;

        // 填充公共字段
        for (BigoCommonEvent event : commonInfo.events) {

            if (event.recordTime > 0) {
                currentReocrds.add(new Pair<>(event.event_id, event.recordTime));
            }

            if (event.log_extra == null) {
                event.log_extra = new HashMap<>();
            }
            Map<String, String> params = CommonParams.buildParams(event.uri(), event.event_id, useHttps);
            // When the interval is 62, each event's log_extra is emptied instead of receiving the
            // common params, which also drops any extras the caller set.
            if (IntervalConfig.getInterval() != 62) {

                event.log_extra.putAll(params);
            } else {
                event.log_extra.clear();
            }
        }

        //将事件信息序列化
        ByteBuffer byteBuffer;
        // Encoding is timed in nanoseconds on API 17 and above and in milliseconds below that. The
        // measurement is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // api 17
            startTime = SystemClock.elapsedRealtimeNanos();
            byteBuffer = ProtoUtils.encodeWithUri(commonInfo.uri(), commonInfo);
            cost = SystemClock.elapsedRealtimeNanos() - startTime;
            LogRouter.error("BLiveStatisSDK", "create data cost:" + cost + " ns");
        } else {
            startTime = SystemClock.elapsedRealtime();
            byteBuffer = ProtoUtils.encodeWithUri(commonInfo.uri(), commonInfo);
            cost = SystemClock.elapsedRealtime() - startTime;
            LogRouter.error("BLiveStatisSDK", "create data cost:" + cost + " ms");
        }

        // array() returns the whole backing array. A null or zero-limit buffer yields EMPTY_BYTES.
        if (byteBuffer != null && byteBuffer.limit() > 0) {
            return byteBuffer.array();
        }

        return EMPTY_BYTES;
    }

    @Override
    public byte[] encodeStatics(BaseStaticsInfo baseStaticsInfo, boolean useHttps) {
        if (baseStaticsInfo == null) {
            return EMPTY_BYTES;
        }
        //处理公共字段
        Map<String, String> params = CommonParams.buildParams(baseStaticsInfo.uri(), null, useHttps);
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                baseStaticsInfo.putEventMap(entry.getKey(), entry.getValue());
            }
        }
        //将事件信息序列化
        ByteBuffer byteBuffer = ProtoUtils.encodeWithUri(baseStaticsInfo.uri(), baseStaticsInfo);
        if (byteBuffer != null && byteBuffer.limit() > 0) {
            return byteBuffer.array();
        }
        return EMPTY_BYTES;
    }
}
