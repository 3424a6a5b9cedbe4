package sg.bigo.liboverwall;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one AntiBanStatRequest per report and tries send strategies 0 to 4 in turn until one
 * succeeds. Progress lives in static fields and in the "NetChanSendInfo" preferences.
 */
class NetChanStatManager2 {
    private String url = "";
    private DomainFrontingUploader fronting;
    private boolean enabled = true;
    private Map<String, String> pendingExtras = new HashMap<>();
    private StatInfoProvider infoProvider;

    public NetChanStatManager2(String host, Context c, StatSender sender, StatInfoProvider provider) {
        fronting = new DomainFrontingUploader(sender, host);
        infoProvider = provider;

        url = "https://" + host + "/antiban/stat/ck";

        context = c;
        // Restores state saved by saveSuccess and recordFailure. The fields are static, so all
        // instances share them and the last constructor's read wins.
        SharedPreferences pref = c.getSharedPreferences("NetChanSendInfo", Context.MODE_PRIVATE);
        startTs = pref.getLong("start_ts", 0);
        failCount = pref.getInt("fail_count", 0);
        strategyLevel = pref.getInt("strategy_level", 0);
    }

    private static int MODE_FIRST = 1;
    private static int MODE_SECOND = 2;
    private static long startTs;
    private static long elapsedMs;
    private static int failCount;
    private static int strategyLevel;
    private Context context;

    /**
     * A success clears the failure window and makes this strategy the stored level, which can
     * lower it.
     */
    private void saveSuccess(int strategy) {
        failCount = 0;
        startTs = 0;
        strategyLevel = strategy;

        Log.d("NetChanStatManager", "Success Info:mFailCount:" + failCount + ",mStartTS:" + startTs + ",mStrategyLevel:" + strategyLevel);

        SharedPreferences.Editor editor = context.getSharedPreferences("NetChanSendInfo", Context.MODE_PRIVATE).edit();
        editor.putLong("start_ts", startTs);
        editor.putInt("fail_count", failCount);
        editor.putInt("strategy_level", strategyLevel);
        editor.apply();
    }

    public void reportStats(List<INetChanStatEntity> reports) {
        if (!enabled || infoProvider == null) {
            return;
        }

        AntiBanStatRequest stat = new AntiBanStatRequest();
        stat.clientIp = String.valueOf(infoProvider.getClientIP());
        stat.uid = infoProvider.getUid();
        stat.deviceId = infoProvider.getDeviceId();
        stat.appKey = String.valueOf(NetChanWrapper.appId);
        stat.clientVersion = infoProvider.getClientVersion();
        stat.sessionId = infoProvider.getSessionId();
        stat.os = infoProvider.getOs();
        stat.osVersion = infoProvider.getOsVersion();
        stat.sdkVersion = infoProvider.getSdkVersion();
        stat.model = infoProvider.getModel();
        stat.vendor = infoProvider.getVendor();
        stat.resolution = infoProvider.getResolution();
        stat.dpi = infoProvider.getDpi();
        stat.timeZone = infoProvider.getTimeZone();
        stat.locale = infoProvider.getLocale();
        stat.country = infoProvider.getCountry();
        stat.isp = infoProvider.getIsp();
        stat.net = infoProvider.getNet();
        stat.lat = infoProvider.getLat();
        stat.lng = infoProvider.getLng();
        stat.timestamp = infoProvider.getTimestamp();
        stat.overwallVersion = infoProvider.getOverwallVersion();
        for (INetChanStatEntity report : reports) {
            // If a channel name appears twice, the last entity wins.
            stat.stats.put(report.mNetChanName, report);
        }
        // Provider extras go in first, and pending extras override equal keys. pendingExtras is
        // cleared even if every send fails.
        Map<String, String> extras = infoProvider.getExtras();
        if (extras != null) {
            stat.extras.putAll(extras);
        }
        for (Map.Entry<String, String> report : pendingExtras.entrySet()) {
            if (report.getKey() == "net_probe") {
                stat.extras.put("net_probe", "{\"report\":[" + report.getValue() + "]}");
            } else {
                stat.extras.put(report.getKey(), report.getValue());
            }
        }
        pendingExtras.clear();
        Log.d("NetChanStatManager", stat.toString());

        // start to send stat with strategy
        sendWithStrategy(stat, 0);
    }

    /**
     * Strategy 0 uses StatSender, 1 a plain HTTPS post, 2 and 3 alternate urls, and 4 domain
     * fronting. A value of 5 or more returns at once.
     */
    private void sendWithStrategy(final AntiBanStatRequest request, final int strategy) {
        if (fronting == null || strategy >= 5) {
            return;
        }
        // Reaching a level above the stored one starts a fresh window there.
        if (strategy > strategyLevel) {
            strategyLevel = strategy;
            startTs = 0;
            failCount = 0;
        }
        Log.d("NetChanStatManager", "Current Information:mFailCount:" + failCount + ",mStartTS:" + startTs + ",mStrategyLevel:" + strategyLevel);

        if (startTs == 0) {
            startTs = System.currentTimeMillis();
        }
        // Measured at send time, not when the callback arrives; shouldRetry reads this value.
        elapsedMs = System.currentTimeMillis() - startTs;

        UploadCallback callback = new UploadCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    saveSuccess(strategy);
                } else if (shouldRetry(strategy)) {
                    sendWithStrategy(request, strategy+1);
                } else {
                    recordFailure();
                }
            }
        };

        switch (strategy) {
            case 0:
                fronting.sendRequest(request, callback);
                break;
            case 1:
                fronting.upload(url, request.toJsonString(), callback);
                break;
            case 2:
                fronting.uploadByMode(url, MODE_FIRST, request.toJsonString(), callback);
                break;
            case 3:
                fronting.uploadByMode(url, MODE_SECOND, request.toJsonString(), callback);
                break;
            case 4:
                fronting.uploadFronted(url, request.toJsonString(), callback);
                break;
            default:
                break;
        }
    }

    /**
     * Strategy 0 always moves on to 1. Levels 1 to 3 move up at once when a higher level is
     * stored, so a device that last succeeded at 2 reaches 2 right after 0 and 1 fail. Otherwise
     * they move up only after more than an hour at this level and more than 3 recorded failures (4
     * for level 3). Level 4 never retries.
     */
    private boolean shouldRetry(int strategy) {
        switch (strategy) {
            case 0:
                return true;
            case 1:
                if (strategyLevel > strategy) return true;
                if (elapsedMs > 3600000 && failCount > 3 && strategyLevel == strategy) return true;
                return false;
            case 2:
                if (strategyLevel > strategy) return true;
                if (elapsedMs > 3600000 && failCount > 3 && strategyLevel == strategy) return true;
                return false;
            case 3:
                if (strategyLevel > strategy) return true;
                if (elapsedMs > 3600000 && failCount > 4 && strategyLevel == strategy) return true;
                return false;
            default:
                return false;
        }
    }

    /**
     * Counts one failure per report whose retries ended, and persists the window so it survives
     * restarts.
     */
    private void recordFailure() {
        failCount ++;
        Log.d("NetChanStatManager", "mFailCount:" + failCount + ",mStartTS:" + startTs + ",mStrategyLevel:" + strategyLevel);

        SharedPreferences.Editor editor = context.getSharedPreferences("NetChanSendInfo", Context.MODE_PRIVATE).edit();
        editor.putLong("start_ts", startTs);
        editor.putInt("fail_count", failCount);
        editor.putInt("strategy_level", strategyLevel);
        editor.apply();
    }

}
