/*
 * Holds the WebView SDK settings: a master switch, domain-replacement and cache flags, and host
 * allow and deny lists. parse builds an instance from a JSON flags string plus two separate JSON
 * documents for the host lists. It falls back to the shared DEFAULT instance when the flags string
 * is empty or cannot be parsed. Each host list falls back to its built-in defaults independently
 * when its document fails to parse or yields an empty array, so a bad host document does not
 * discard the parsed flags.
 */
package sg.bigo.stalar.component.webview;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;
import sg.bigo.common.CollectionUtils;
import sg.bigo.stalar.util.SLog;

public class WebViewConfig {

    /**
     * Fields start as false and empty lists until parse or createDefault fills them, and they are
     * package-private.
     */
    boolean enableReplaceDomain;
    //    SDk缓存开关 : true-开启缓存 false-关闭缓存
    boolean enableCache;
    //白名单,代表用这些域名加载的使用WebView SDk
    List<String> whiteUrls = new ArrayList<>();
    //    黑名单,代表用这些域名加载的不使用WebView SDk
    List<String> blackUrls = new ArrayList<>();
    //所有开关 : true-开启 / false-关闭
    boolean allSwitch;

    /**
     * Arrays.asList returns a fixed-size list, so callers cannot add to or remove from the default
     * lists, including those held by DEFAULT.
     */
    public static List<String> defaultWhiteUrls() {
        return Arrays.asList("apricot.example"
                , "birch.example"
                , "cedar.example"
                , "dahlia.example"
                , "elm.example"
                , "fern.example"
                , "ginkgo.example"
                , "hazel.example"
                , "iris.example"
                , "hazel.example"
                , "juniper.example"
                , "kale.example"
                , "laurel.example"
                , "maple.example"
                , "onelink.me"
                , "nutmeg.example"
                , "oak.example"
        );
    }

    public static List<String> defaultBlackUrls() {
        return Arrays.asList(
                "gdl.birch.example",
                "esx.birch.example",
                "files.birch.example",
                "gdl.nutmeg.example",
                "esx.nutmeg.example",
                "files.nutmeg.example"
        );
    }

    /**
     * DEFAULT is one shared instance returned by every fallback in parse, so a change to its
     * fields would be seen by every caller that received the fallback.
     */
    public static final WebViewConfig DEFAULT = createDefault();

    private static WebViewConfig createDefault() {
        WebViewConfig config = new WebViewConfig();
        config.allSwitch = true;
        config.enableReplaceDomain = true;
        config.enableCache = false;
        config.whiteUrls = defaultWhiteUrls();
        config.blackUrls = defaultBlackUrls();
        return config;
    }

    /**
     * Private, so instances come only from createDefault and parse.
     */
    private WebViewConfig() {

    }

    @Override
    public String toString() {
        return "WebViewSDKConfig{" +
                "allSwitch=" + allSwitch +
                ", enableReplaceDomain=" + enableReplaceDomain +
                ", enableCache=" + enableCache +
                ", whiteUrls=" + whiteUrls +
                '}';
    }

    public static List<String> parseWhiteUrls(String whiteHostConfig) {
        List<String> urls = parseUrlList(whiteHostConfig, "white_urls");
        if (CollectionUtils.isEmpty(urls)) {
            urls = defaultWhiteUrls();
        }
        return urls;
    }

    @Nullable
    static WebViewConfig parse(String config
            , String whiteHostConfig, String blackHostConfig) {
        Logger.info("DDAI_WebViewSDKConfig", "SDKConfig parse: result = " + config
                + "\n webViewSDkWhiteHost = " + whiteHostConfig
                + "\n webViewSDkBlackHost = " + blackHostConfig
        );

        if (TextUtils.isEmpty(config)) {
            return DEFAULT;
        }

        WebViewConfig webViewSDKConfig = new WebViewConfig();
        JSONObject json = null;
        try {
            json = new JSONObject(config);
            // optBoolean yields false for a missing key. So "{\"all_switch\":true}" gives
            // allSwitch true with replacement and cache off, unlike DEFAULT, where replacement is
            // on.
            webViewSDKConfig.allSwitch = json.optBoolean("all_switch");
            webViewSDKConfig.enableReplaceDomain = json.optBoolean("enable_replace_domain");
            webViewSDKConfig.enableCache = json.optBoolean("enable_cache");

            // These calls handle their own parse errors, so reaching the catch below normally
            // means the flags string itself was not valid JSON.
            webViewSDKConfig.whiteUrls = parseWhiteUrls(whiteHostConfig);
            webViewSDKConfig.blackUrls = parseBlackUrls(blackHostConfig);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("DDAI_WebViewSDKConfig", "SDKConfig parse: e = " + e);
            return DEFAULT;
        }
        return webViewSDKConfig;
    }

    public static List<String> parseBlackUrls(String blackHostConfig) {
        List<String> urls = parseUrlList(blackHostConfig, "black_urls");
        if (CollectionUtils.isEmpty(urls)) {
            urls = defaultBlackUrls();
        }
        return urls;
    }

    @Nullable
    private static List<String> parseUrlList(String json, String key) {
        List<String> urls = null;
        try {
            // A null or malformed document throws here and is logged, leaving urls null so the
            // caller substitutes the defaults.
            JSONObject object = new JSONObject(json);
            JSONArray urlArray = object.optJSONArray(key);
            // An empty array yields an empty list, which both callers also replace with the
            // defaults.
            if (urlArray != null) {
                urls = jsonArrayToList(urlArray);
            }
        } catch (Exception e) {
            SLog.warning("DDAI_WebViewSDKConfig", key + " parse: e = " + e);
        }
        return urls;
    }

    private static <T> List<T> jsonArrayToList(JSONArray jsonArray) {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // The cast is unchecked, so each element keeps whatever type JSONArray.get
                // returns.
                list.add((T) jsonArray.get(i));
            } catch (JSONException e) {
                // parseUrlList catches this wrapped exception, so the whole list falls back to the
                // defaults.
                throw new RuntimeException(e);
            }
        }
        return list;
    }
}
