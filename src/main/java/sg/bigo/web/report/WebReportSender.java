/*
 * Builds analytics events for web page loading, JS calls and bridge calls, and hands each one to a
 * ReportListener as an event id plus a string map. Each load-event method fills its own fields
 * inside a try block and usually adds URL fields and feature flags. It then goes through
 * sendWithCommonParams, which merges the static common parameters from configure, the network type
 * and the provider's rtt and uid before calling the listener. configure must run first for the
 * common fields to appear, and nothing is delivered while no listener is set.
 */
package sg.bigo.web.report;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.bigo.web.WebViewSDK;
import sg.bigo.web.api.CacheApi;
import sg.bigo.common.ThreadUtils;
import sg.bigo.web.utils.UrlUtils;

public class WebReportSender {
    /**
     * Static and shared by all instances. configure only adds or overwrites keys here and never
     * removes any.
     */
    private static HashMap<String, String> commonParams = new HashMap<>();
    /**
     * Static, so one provider serves every sender. It stays null until configure receives info
     * that carries a provider.
     */
    private static ReportInfo.ExtraProvider extraProvider;
    /**
     * Per instance. While it is null, events are still built but then dropped.
     */
    private ReportListener listener;

    /**
     * Calls merge. Keys from earlier calls stay unless the new info sets them again. A null
     * extraProvider keeps the previous provider instead of clearing it.
     */
    public static void configure(@NonNull ReportInfo info) {
        commonParams.putAll(info.toMap());
        commonParams.put("platform", "android");
        if (info.getExtraProvider() != null) {
            extraProvider = info.getExtraProvider();
        }
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    /**
     * Carries only result, time and the common fields; no URL fields or feature flags are added.
     */
    public void reportTime(long time) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("result", "0");
            param.put("time", String.valueOf(time));
            sendWithCommonParams("05304013", param);
        } catch (Exception e) {
            Log.e("WebKitReport", e.toString());
        }
    }

    public void reportLoadAbort(String url, long loadTime) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("result", "3");
            // Here time is the current wall-clock time, and load_time is the loadTime argument as
            // passed in.
            param.put("time", String.valueOf(System.currentTimeMillis()));
            param.put("load_time", String.valueOf(loadTime));
            // The same url is used for both url and original_url, and it also drives the feature
            // flags.
            appendUrlFields(param, url, url);
            appendFeatureFlags(param, url);
            sendWithCommonParams("05304013", param);
        } catch (Exception e) {
            Log.e("WebKitReport", e.toString());
        }
    }

    public void reportFirstLoadUrl(String url, long time, long loadTime) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("result", "4");
            param.put("time", String.valueOf(time));
            param.put("load_time", String.valueOf(loadTime));
            appendUrlFields(param, url, url);
            appendFeatureFlags(param, url);
            sendWithCommonParams("05304013", param);
        } catch (Exception e) {
            Log.e("WebKitReport", e.toString());
        }
    }

    public void reportDnsResult(String url, String dnsIps, String dnsFirst, long time, long loadTime, long loadUrlCost) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("result", "99");
            param.put("time", String.valueOf(time));
            param.put("load_time", String.valueOf(loadTime));
            param.put("load_url_cost", String.valueOf(loadUrlCost));
            param.put("dns_ips", dnsIps);
            param.put("dns_first", dnsFirst);
            appendUrlFields(param, url, url);
            appendFeatureFlags(param, url);
            sendWithCommonParams("05304013", param);
        } catch (Exception e) {
            Log.e("WebKitReport", e.toString());
        }
    }

    public void reportUrlLoad(String url, long time, long loadTime, long loadUrlCost) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("result", "100");
            param.put("time", String.valueOf(time));
            param.put("load_time", String.valueOf(loadTime));
            param.put("load_url_cost", String.valueOf(loadUrlCost));
            appendUrlFields(param, url, url);
            appendFeatureFlags(param, url);
            sendWithCommonParams("05304013", param);
        } catch (Exception e) {
            Log.e("WebKitReport", e.toString());
        }
    }

    public void reportLoadProgress(String step, String url, long time, long loadTime) {
        try {
            HashMap<String, String> param = new HashMap<>();
            // Any step other than "load_start", including null, is reported as result 102.
            if ("load_start".equals(step)) {
                param.put("result", "101");
            } else {
                param.put("result", "102");
            }
            param.put("time", String.valueOf(time));
            param.put("load_time", String.valueOf(loadTime));
            appendUrlFields(param, url, url);
            appendFeatureFlags(param, url);
            sendWithCommonParams("05304013", param);
        } catch (Exception e) {
            Log.e("WebKitReport", e.toString());
        }
    }

    public void reportLoadStop(String url, long loadTime) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("result", "103");
            // Unlike the other load events, no time field is set here.
            param.put("load_time", String.valueOf(loadTime));
            appendUrlFields(param, url, url);
            appendFeatureFlags(param, url);
            sendWithCommonParams("05304013", param);
        } catch (Exception e) {
            Log.e("WebKitReport", e.toString());
        }
    }

    public void reportLoadFinish(String url, String originalUrl, long loadTime, long loadUrlCost) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("result", "1");
            param.put("time", String.valueOf(System.currentTimeMillis()));
            param.put("load_time", String.valueOf(loadTime));
            param.put("load_url_cost", String.valueOf(loadUrlCost));
            appendUrlFields(param, url, originalUrl);
            // The feature flags and cache check use originalUrl, while url and format_url come
            // from url. If originalUrl is empty the flags are skipped even though the URL fields
            // were added.
            appendFeatureFlags(param, originalUrl);
            sendWithCommonParams("05304013", param);
        } catch (Exception e) {
            Log.e("WebKitReport", e.toString());
        }
    }

    public void reportPageStarted(String url, String originalUrl, long loadUrlCost) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("result", "5");
            param.put("time", String.valueOf(System.currentTimeMillis()));
            param.put("load_url_cost", String.valueOf(loadUrlCost));
            appendUrlFields(param, url, originalUrl);
            appendFeatureFlags(param, originalUrl);
            sendWithCommonParams("05304013", param);
        } catch (Exception e) {
            Log.e("WebKitReport", e.toString());
        }
    }

    public void reportLoadError(String url, String originalUrl, int errorCode, long loadTime, long loadUrlCost) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("result", "2");
            param.put("time", String.valueOf(System.currentTimeMillis()));
            param.put("load_time", String.valueOf(loadTime));
            param.put("load_url_cost", String.valueOf(loadUrlCost));
            param.put("error_code", String.valueOf(errorCode));
            appendUrlFields(param, url, originalUrl);
            appendFeatureFlags(param, originalUrl);
            sendWithCommonParams("05304013", param);
        } catch (Exception e) {
            Log.e("WebKitReport", e.toString());
        }
    }

    private void appendUrlFields(HashMap<String, String> param, String url, String originalUrl) {
        // A null or empty url skips every URL field. originalUrl may be null and is then stored as
        // a null value in the HashMap.
        if (param == null || TextUtils.isEmpty(url)) {
            return;
        }
        param.put("url", url);
        param.put("original_url", originalUrl);
        param.put("format_url", UrlUtils.formatUrl(url));
        UrlUtils.appendUrlParams(url, param);
    }

    private void appendFeatureFlags(HashMap<String, String> param, String url) {
        if (param == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The flags are read when the event is built, so each event reflects the SDK settings and
        // cache state at that moment.
        param.put("overwall", String.valueOf(WebViewSDK.INSTANC.isEnableOverwall()));
        param.put("web_cache_effect", String.valueOf(CacheApi.Companion.checkCache(url)));
        param.put("html_inject", String.valueOf(WebViewSDK.INSTANC.isEnableStatisticInject()));
    }

    public void reportJsCall(int code, String curUrl, String method, String params, List<Map<String, String>> dataList) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("mode", "1");
            param.put("code", String.valueOf(code));
            param.put("cur_url", curUrl);
            param.put("method", method);
            param.put("params", params);
            if (dataList != null) {
                // The same map object is added to dataList before sending. The common fields,
                // network, rtt and uid that sendWithCommonParams puts in later therefore also
                // appear in the list entry. An unmodifiable list throws here; the exception is
                // caught and the event is not sent.
                dataList.add(param);
            }
            sendWithCommonParams("050101120", param);
        } catch (Exception e) {
            Log.e("WebKitReport", e.toString());
        }
    }

    public void reportBridge(Map<String, String> param) {
        try {
            // Writes mode into the caller's map, which must be non-null and mutable, otherwise the
            // failure is logged and nothing is sent. Bridge events bypass sendWithCommonParams, so
            // they carry no common fields, network, rtt or uid.
            param.put("mode", "2");
            report("050101120", param);
        } catch (Exception e) {
            Log.e("WebKitReport", e.toString());
        }
    }

    private void sendWithCommonParams(String eventId, HashMap<String, String> param) {
        // Common fields are merged after the event's own fields, so a common key with the same
        // name overwrites the event value. network, rtt and uid are written last and win over
        // both.
        param.putAll(commonParams);
        param.put("network", String.valueOf(ThreadUtils.getNetworkType()));
        if (extraProvider != null) {
            String rtt = extraProvider.getRtt();
            // A null rtt or uid becomes "" and is still stored, because putIfNotEmpty only skips
            // null values. So whenever a provider is set, both keys are present.
            ReportInfo.putIfNotEmpty(param, "rtt", rtt == null ? "" : rtt);

            String uid = extraProvider.getUid();
            ReportInfo.putIfNotEmpty(param, "uid", uid == null ? "" : uid);
        }
        if (listener != null) {
            listener.report(eventId, param);
        }
    }

    public void report(String eventId, Map<String, String> param) {
        // Passes param through unchanged, without common fields. A null map or a missing listener
        // drops the event silently.
        if (param != null && listener != null) {
            listener.report(eventId, param);
        }
    }
}
