/*
 * Keeps per-host ping failure records in the ping_status shared preferences and exposes the
 * bad-host list and port map taken from BigoHttpClient. Each host key holds a JSON object keyed by
 * network name, whose values are FailedScheme records stored as JSON strings. saveFailure merges a
 * record for the current network and drops records older than three days. getFailedScheme reads
 * back only the current network's record. PingTask and PingCallback drive these calls.
 */
package app.dns.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.common.SharedPreferenceUtils;

public class PingStatus {
    /**
     * Taken once when the class loads, so a runtime config set on BigoHttpClient afterwards is not
     * picked up here.
     */
    private static final HashSet<String> badHosts = BigoHttpClient.getBadHosts();
    private static final HashMap<String, Integer> hostPorts = BigoHttpClient.getHostPorts();

    /**
     * One failure record: a fail count, a scheme and a time in epoch milliseconds. saveFailure
     * always stores an empty scheme.
     */
    public static class FailedScheme {
        public int failTimes;
        public String scheme;
        public long time;

        public FailedScheme(String scheme, int failTimes, long time) {
            this.scheme = scheme;
            this.failTimes = failTimes;
            this.time = time;
        }

        public FailedScheme() {
        }

        /**
         * Time is written as a string, which parseJson turns back into a long with Long.valueOf.
         */
        public String toJson() {
            String result = "";
            try {
                JSONObject object = new JSONObject();
                object.putOpt("scheme", this.scheme);
                object.putOpt("failTimes", this.failTimes);
                object.putOpt("time", String.valueOf(this.time));
                result = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Missing keys give an empty scheme and 0 fail times, but a missing or non-numeric time
         * makes Long.valueOf throw. That exception is caught here, so the record is rejected with
         * false.
         */
        private boolean parseJson(JSONObject json) {
            if (json == null) {
                return false;
            }
            try {
                this.scheme = json.optString("scheme");
                this.failTimes = json.optInt("failTimes");
                this.time = Long.valueOf(json.optString("time")).longValue();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * A time more than 259200000 ms (three days) away from now, in either direction, counts as
         * expired.
         */
        public boolean isExpired() {
            long current = System.currentTimeMillis();
            if (Math.abs(this.time - current) > 259200000) {
                return true;
            }
            return this.failTimes < 10
                    && (!TextUtils.equals(this.scheme, "http") || !TextUtils.equals(this.scheme, "https"));
        }
    }

    public static int getPort(String scheme, String host) {
        String origin = scheme + "://" + host;
        Integer port = hostPorts.get(origin);
        if (port == null) {
            port = Integer.valueOf(-1);
        }
        Logger.debug("HttpLog", "getPort, " + origin + ", port=" + port);
        return port.intValue();
    }

    public static String getNetworkName() {
        StringBuffer sb = new StringBuffer();
        // The name is "wifi(" + SSID + ")" only on Wi-Fi (network type 1), otherwise empty. An empty
        // name makes loadStatus return null and saveFailure drop its new entry.
        if (sg.bigo.common.ThreadUtils.getNetworkType() == 1) {
            String essid = sg.bigo.common.ThreadUtils.getWifiSsid();
            sb.append("wifi(");
            sb.append(essid);
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * Returns a new list, so PingTask can remove hosts from it without touching the shared set.
     */
    public static List<String> getBadHostList() {
        return new ArrayList<>(badHosts);
    }

    /**
     * An empty host returns null without reading preferences; otherwise only the record for the
     * current network name is returned.
     */
    public static FailedScheme getFailedScheme(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        return loadStatus(SharedPreferenceUtils.getSharedPreferences("ping_status", Context.MODE_PRIVATE).getString(host, ""), getNetworkName());
    }

    /**
     * Values that are JSON but fail parseJson are skipped individually. A value that is not JSON
     * at all throws JSONException, which makes the whole result null.
     */
    private static HashMap<String, FailedScheme> parseAll(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        HashMap<String, FailedScheme> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = json.optString(key);
                JSONObject valueJson = new JSONObject(value);
                FailedScheme scheme = new FailedScheme();
                if (scheme.parseJson(valueJson)) {
                    map.put(key, scheme);
                }
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stored count is the failTimes passed in, not added to the old count; PingCallback
     * already passes its count plus one.
     */
    public static void saveFailure(String host, int failTimes) {
        if (!TextUtils.isEmpty(host)) {
            SharedPreferences preferences = SharedPreferenceUtils.getSharedPreferences("ping_status", Context.MODE_PRIVATE);
            String data = preferences.getString(host, "");
            HashMap<String, FailedScheme> values = null;
            if (!TextUtils.isEmpty(data)) {
                values = parseAll(data);
            }
            // When the old data cannot be parsed, the merge starts from an empty map and the
            // unreadable data is overwritten.
            if (values == null) {
                values = new HashMap<>();
            }
            long currentTime = System.currentTimeMillis();
            String network = getNetworkName();

            // Replaces any earlier record for the same network.
            values.put(network, new FailedScheme("", failTimes, currentTime));

            // Keep only entries that are less than three days old.
            HashMap<String, FailedScheme> recentValues = new HashMap<>();
            for (Map.Entry<String, FailedScheme> entry : values.entrySet()) {
                String key = entry.getKey();
                FailedScheme failedScheme = entry.getValue();
                if (!TextUtils.isEmpty(key)) {
                    if (failedScheme != null && Math.abs(currentTime - failedScheme.time) <= 259200000) {
                        recentValues.put(key, failedScheme);
                    }
                }
            }
            // If no record survives, toJson returns an empty string. That is stored, and both
            // readers treat it as no data.
            String newData = toJson(recentValues);
            preferences.edit().putString(host, newData).apply();
            Logger.debug("HttpLog", "savePingFailed, host=" + host + ", network=" + network);
        }
    }

    /**
     * Returns null on a JSON syntax error or when the network key is missing, since optString then
     * gives an empty string that new JSONObject rejects.
     */
    private static FailedScheme loadStatus(String content, String network) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(network)) {
            return null;
        }
        FailedScheme status = new FailedScheme();
        try {
            String entryJson = new JSONObject(content).optString(network);
            if (status.parseJson(new JSONObject(entryJson))) {
                return status;
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each record is nested as a JSON string rather than an object, matching parseAll and
     * loadStatus, which reparse that string.
     */
    private static String toJson(HashMap<String, FailedScheme> values) {
        if (values == null || values.isEmpty()) {
            return "";
        }
        JSONObject content = new JSONObject();
        for (Map.Entry<String, FailedScheme> entry : values.entrySet()) {
            String key = entry.getKey();
            FailedScheme value = entry.getValue();
            if (!TextUtils.isEmpty(key)) {
                String jv = value.toJson();
                try {
                    content.putOpt(key, jv);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        String json = content.toString();
        Logger.debug("HttpLog", "toJson json=" + json);
        return json;
    }
}
