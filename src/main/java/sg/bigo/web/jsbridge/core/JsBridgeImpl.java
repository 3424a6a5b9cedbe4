/*
 * Receives JSON messages posted from page JavaScript, checks the page's URLs against
 * DomainWhitelist, and dispatches each request either to a JsBridgeHandler registered by method
 * name or to a NativeObservable subscription. Messages arrive on postMessageToNative, move to the
 * main thread, are parsed into a BridgeRequest, and are paired with a JsRequestResponder that
 * writes a JSON-RPC 2.0 reply back through window.postMessageByNative. Built-in handlers for
 * capability listing, SDK version, init timing, event reporting and load-session timing are
 * registered first, followed by those from both HandlerFactory classes, so a factory handler with
 * the same name replaces a built-in. The shared WebPageTrack holds buffered events, load start
 * times and page history, and pauseAll flushes these to the reporter.
 */
package sg.bigo.web.jsbridge.core;

import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.common.MainThreadUtils;
import sg.bigo.web.callback.DomainWhitelist;
import sg.bigo.web.callback.NativeCallbackJs;
import sg.bigo.web.handlers2.HandlerFactory;
import sg.bigo.web.handlers.ReportObservable;
import sg.bigo.web.report.WebReporter;
import sg.bigo.web.utils.JsonUtils;
import app.log.Logger;
import sg.bigo.web.webview.WebViewApi;

/**
 * 原生和js通信的Bridge的具体实现，实现了连接web，处理native方法和native监听JS的消息通知
 */
public class JsBridgeImpl {
    /**
     * Per-page tracking state, shared with every responder built in handleJsMessage.
     */
    public WebPageTrack state = new WebPageTrack();
    /**
     * Keyed by getMethodName(); a later registration under the same name overwrites the earlier
     * one.
     */
    private Map<String, JsBridgeHandler> nativeMethods = new HashMap<>();
    private Map<String, NativeObservable> nativeObservables = new HashMap<>();
    private final WebViewApi webView;
    private final WebReporter reporter;
    /**
     * Answers with every registered method name and observable name in a single "methods" array.
     * Since both are HashMaps, the order of the list is unspecified.
     */
    private JsBridgeHandler caniuseMethod = new JsBridgeHandler() {
        @Override
        public void handle(@NonNull JSONObject params, JsResponder responder) {
            JSONObject result = new JSONObject();
            JSONArray methods = new JSONArray();
            for (String m : nativeMethods.keySet()) {
                methods.put(m);
            }
            for (String m : nativeObservables.keySet()) {
                methods.put(m);
            }
            JsonUtils.putObject(result, "methods", methods);
            responder.resolve(result);
        }


        @Override
        public String getMethodName() {
            return "caniuse";
        }
    };
    private JsBridgeHandler sdkVersionMethod = new JsBridgeHandler() {

        @Override
        public void handle(@NonNull JSONObject params, JsResponder responder) {
            JSONObject result = new JSONObject();
            JsonUtils.putObject(result, "value", "1.0.0");
            responder.resolve(result);
        }

        @Override
        public String getMethodName() {
            return "sdkVersion";
        }
    };

    private JsBridgeHandler webViewInitTimeMethod = new JsBridgeHandler() {

        @Override
        public void handle(@NonNull JSONObject params, JsResponder responder) {
            try {
                NativeCallbackJs callback = new NativeCallbackJs(webView);
                String url = params.optString("url");
                // Without a url the page start time cannot be looked up, so a failure with code -1
                // is sent through NativeCallbackJs instead of the responder.
                if (TextUtils.isEmpty(url)) {
                    Logger.warn("JSBridgeImpl", "url1 is null");
                    callback.sendCallback(getMethodName(), responder.getCallbackId(),
                            false, null, new BridgeResponse(-1, "invalid url1", null), false);
                    return;
                }
                JSONObject result = new JSONObject();
                // webview_init_time is the value set through setNativeStartTime; page_init_time is
                // the start recorded by setUrlTime for this url.
                JsonUtils.putLong(result, "webview_init_time", state.getLoadStartTime());
                JsonUtils.putLong(result, "page_init_time", state.getUrlStartTime(url));
                callback.sendCallback(getMethodName(), responder.getCallbackId(),
                        true, result, null, false);
            } catch (Exception e) {
                Logger.error("JSBridgeImpl", e.toString());
            }
        }

        @Override
        public String getMethodName() {
            return "getWebViewinitTime";
        }
    };

    private JsBridgeHandler statisReportMethod = new JsBridgeHandler() {

        @Override
        public void handle(@NonNull JSONObject params, JsResponder responder) {
            try {
                String url = params.optString("url");
                String data = params.optString("data");
                // upload "1" sends the data now and "0" buffers it until pauseAll. Any other
                // value, including an empty one, does nothing, and neither branch resolves the
                // responder, so JS gets no success reply.
                String upload = params.optString("upload");
                String eventId = params.optString("eventId");
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(eventId)) {
                    Logger.warn("JSBridgeImpl", "url1 or eventid is null");
                    responder.reject(new BridgeResponse(-1, "invalid url1 or eventid", null));
                    return;
                }
                // The key joins eventId and url with "$"; for example, eventId "e1" and url "p"
                // give "e1$p". pauseAll recovers the event id from this prefix.
                String key = eventId + "$" + url;
                switch (upload) {
                    case "1":
                        if (!TextUtils.isEmpty(data)) {
                            // data must be a JSON object string. A parse error lands in the outer
                            // catch and is only logged, with no reply to JS.
                            Map<String, String> param = JsonUtils.toStringMap(new JSONObject(data));
                            if (param.size() > 0) {
                                if (reporter != null) {
                                    reporter.report(eventId, param);
                                }
                            }
                        }
                        // An immediate upload discards earlier buffered data for the same event
                        // and url, so pauseAll does not send it again.
                        if (state.bufferedEventData.containsKey(key)) {
                            state.bufferedEventData.remove(key);
                        }
                        break;
                    case "0":
                        // Buffering replaces earlier data under the same key, so only the last
                        // buffered payload per event and url is reported.
                        state.bufferedEventData.put(key, data);
                        Logger.info("JSBridgeImpl", data);
                        break;
                }
            } catch (Exception e) {
                Logger.error("JSBridgeImpl", e.toString());
            }
        }

        @Override
        public String getMethodName() {
            return "nativeStatisReport";
        }
    };

    private JsBridgeHandler webkitSessionMethod = new JsBridgeHandler() {
        // One-shot flags for this JsBridgeImpl instance: only the first load_start and the first
        // load_finish are reported, and later ones are ignored without a reply.
        private boolean loadStartPending = true;
        private boolean loadFinishPending = true;

        @Override
        public void handle(@NonNull JSONObject params, JsResponder responder) {
            try {
                String url = params.optString("url");
                String time = params.optString("time");
                String event = params.optString("event");
                if (TextUtils.isEmpty(event) || TextUtils.isEmpty(time) || TextUtils.isEmpty(url)) {
                    responder.reject(new BridgeResponse(-1, "invalid params", null));
                    return;
                }
                try {
                    // A non-numeric time throws here and is only logged, with no reply to JS.
                    long stamp = Long.parseLong(time);
                    long loadEndTime = state.getLoadEndTime();
                    switch (event) {
                        case "load_start":
                            if (loadStartPending && reporter != null) {
                                // The duration is the JS timestamp minus the load end time stored
                                // in state; for example, time 1500 and load end 1200 give 300.
                                long duration = stamp - loadEndTime;
                                reporter.reportLoadProgress(event, url, stamp, duration);
                                // This native start time lets reportPending compute a load-stop
                                // duration if load_finish has not arrived by pauseAll.
                                state.loadStartTimes.put(url, SystemClock.elapsedRealtime());
                                loadStartPending = false;
                            }
                            break;
                        case "load_finish":
                            if (loadFinishPending && reporter != null) {
                                long duration = stamp - loadEndTime;
                                reporter.reportLoadProgress(event, url, stamp, duration);
                                // Removing the url keeps reportPending from reporting it as
                                // stopped.
                                state.loadStartTimes.remove(url);
                                loadFinishPending = false;
                            }
                            break;
                        default:
                            responder.reject(new BridgeResponse(-1, "undefined event", null));
                            break;
                    }

                } catch (Exception e) {
                    Logger.error("JSBridgeImpl", e.toString());
                }

            } catch (Exception e) {
                Logger.error("JSBridgeImpl", e.toString());
            }
        }

        @Override
        public String getMethodName() {
            return "webkitSessionReport";
        }
    };

    JsBridgeImpl(WebViewApi webView, WebReporter webReporter) {
        this.webView = webView;
        this.reporter = webReporter;

        /**
         * caniuse 如果触发直接在当前线程执行
         */
        addNativeMethod(caniuseMethod);

        /**
         * sdk version也是直接在当前线程执行
         */
        addNativeMethod(sdkVersionMethod);
        /**
         * 获取初始页面的打开时间
         */
        addNativeMethod(webViewInitTimeMethod);
        /**
         * js主动上报埋点数据
         */
        addNativeMethod(statisReportMethod);
        /**
         * 获取h5的首屏加载时间
         */
        addNativeMethod(webkitSessionMethod);
        // ReportObservable is added before the factory observables, so a factory observable with
        // the same name replaces it.
        addNativeObservable(new ReportObservable());
        registerProviders();
    }

    /**
     * Each url still in loadStartTimes is reported as stopped, with the time elapsed since its
     * load_start; for example, a stored 10000 and a current 12500 give 2500 ms. Each pageHistory
     * entry is then sent through reportBridge, and both collections are cleared afterwards.
     */
    private void reportPending() {
        if (state.loadStartTimes.size() > 0) {
            for (Map.Entry<String, Long> entry : state.loadStartTimes.entrySet()) {
                long duration = SystemClock.elapsedRealtime() - entry.getValue();
                reporter.reportLoadStop(entry.getKey(), duration);
            }
            state.loadStartTimes.clear();
        }
        if (state.pageHistory.size() > 0) {
            for (Map<String, String> params : state.pageHistory) {
                reporter.reportBridge(params);
            }
            state.pageHistory.clear();
        }
    }

    private void registerProviders() {
        // Two different HandlerFactory classes are used: the handlers2 one supplies
        // request/response methods, and the handlers one supplies observables.
        for (JsBridgeHandler handler : HandlerFactory.createHandlers(webView)) {
            addNativeMethod(handler);
        }
        for (NativeObservable handler : sg.bigo.web.handlers.HandlerFactory.createHandlers(webView)) {
            addNativeObservable(handler);
        }
    }


    /**
     * Consults only the block list; checkRequestAllowed applies it to the first visited url.
     */
    private boolean isBlacklisted(String url) {
        return DomainWhitelist.getInstance().checkBlocked(url);
    }


    /**
     * The WebView calls this on a JavaScript binder thread rather than the main thread, so the hop
     * keeps parsing, map lookups and handler calls on the main thread.
     */
    @JavascriptInterface
    public void postMessageToNative(final String message) {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                handleJsMessage(message);
            }
        });
    }


    //native观察js的移除
    private void removeObservableCallback(@NonNull BridgeRequest request, @NonNull JsRequestResponder responder) {
        // Handles a type-3 request: the observable is found by method name and its subscription is
        // removed by callbackId. An unknown name is rejected with code 102.
        NativeObservable observable = nativeObservables.get(request.methodName);
        if (observable == null) {
            responder.reject(new BridgeResponse(102, "no event listener: " + request.methodName));
            Logger.warn("JSBridgeImpl","observable not register: " + request.methodName);
            return;
        }
        observable.removeCallback(request.callbackId);
    }

    /**
     * Order: hide observables, report buffered bufferedEventData data, then flush pending load-stop
     * durations and page history.
     */
    public void pauseAll() {
        // markHidden goes through MainThreadUtils, so deactivation need not have happened by the
        // time this method returns.
        for (NativeObservable observable : nativeObservables.values()) {
            observable.markHidden();
        }
        for (Map.Entry<String, String> entry : state.bufferedEventData.entrySet()) {
            try {
                // The event id is recovered from the key built by statisReportMethod, eventId +
                // "$" + url.
                String eventId = JsonUtils.extractPrefix(entry.getKey());
                if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                // A value that is not a JSON object is skipped after its stack trace is printed,
                // and the rest of the buffer is still processed.
                Map<String, String> params = JsonUtils.toStringMap(new JSONObject(entry.getValue()));
                if (params.size() > 0) {
                    if (reporter != null) {
                        reporter.report(eventId, params);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The buffer is cleared after the loop rather than during it, because removing inside the
        // entrySet iteration would throw ConcurrentModificationException.
        state.bufferedEventData.clear();
        reportPending();
    }

    public long getWebViewInitTime() {
        return state.getLoadStartTime();
    }

    public void setNativeStartTime(long nativeStartTime) {
        state.setLoadStartTime(nativeStartTime);
    }

    private void dispatchNativeMethod(
            @NonNull BridgeRequest request,
            @NonNull JsRequestResponder responder
    ) {
        // Every request type other than 2 or 3 ends here, and unknown method names are rejected
        // with code 102.
        JsBridgeHandler method = nativeMethods.get(request.methodName);
        if (method == null) {
            Logger.error("JSBridgeImpl","method not register: " + request.methodName);
            responder.reject(new BridgeResponse(102, "no method: " + request.methodName));
        } else {
            method.handle(request.params, responder);
        }
    }

    public long getLoadEndTime() {
        return state.getLoadEndTime();
    }

    public String getFirstVisitedUrl() {
        return state.getFirstVisitedUrl();
    }

    public void addVisitedUrl(String url) {
        state.addVisitedUrl(url);
    }

    public void setLoadEndTime(long loadEndTime) {
        state.setLoadEndTime(loadEndTime);
    }

    private void handleJsMessage(final String message) {
        // A responder is created even for an invalid request, so the parse failure can be returned
        // as error 101; it is sent only if a callback id was parsed.
        final BridgeRequest request = BridgeRequest.parse(message);
        final JsRequestResponder responder = new JsRequestResponder(request, webView, reporter, state);
        if (!request.isValid()) {
            Logger.error("JSBridgeImpl","parse invokeMethod failed: " + message);
            responder.reject(new BridgeResponse(101));
            return;
        }
        Logger.error("JSBridgeImpl","handleJSMessage, method: " + request.methodName + ",type: " + request.requestType + ",callbackId: " + request.callbackId);
        // The allow check runs before dispatch, so blocked pages get error 103 for every request
        // type, including unsubscribe.
        if (!checkRequestAllowed(request, responder)) {
            return;
        }
        // 2: observable invoke, 3: observable complete, anything else: native method
        switch (request.requestType) {
            case 2:
                invokeObservable(request, responder);
                break;
            case 3:
                removeObservableCallback(request, responder);
                break;
            default:
                dispatchNativeMethod(request, responder);
                break;
        }
    }

    private void invokeObservable(@NonNull BridgeRequest request, @NonNull JsRequestResponder responder) {
        // Handles a type-2 request: the responder is stored under callbackId, and the observable
        // answers later through dispatchToCallbacks.
        NativeObservable observable = nativeObservables.get(request.methodName);
        if (observable == null) {
            Logger.warn("JSBridgeImpl","observable not register: " + request.methodName);
            responder.reject(new BridgeResponse(102, "no event listener: " + request.methodName));
            return;
        }
        observable.addCallback(request.params, request.callbackId, responder);
    }

    public void setUrlTime(String url, Long startTime) {
        state.recordUrlStartTime(url, startTime);
    }

    private boolean checkRequestAllowed(
            @NonNull BridgeRequest request,
            @NonNull JsRequestResponder responder
    ) {
        String currentUrl = webView.getUrl();
        String originUrl = webView.getOriginalUrl();
        String originDomain = state.getFirstVisitedUrl();
        // The first visited URL is checked only against the block list, so a page that started on
        // a blocked domain stays rejected after it navigates elsewhere.
        if (isBlockedUrl(currentUrl, originUrl) || isBlacklisted(originDomain)) {
            Logger.error("JSBridgeImpl","url not in white list or in black list: " + currentUrl);
            responder.reject(new BridgeResponse(103, "url not in white list: " + currentUrl));
            // Listeners are told which URL and which method were refused, after the rejection has
            // been passed to the responder.
            DomainWhitelist.getInstance().notifyListeners(currentUrl, responder.request.methodName);
            return false;
        }
        return true;
    }

    public void removeNativeObservable(@NonNull String methodName) {
        Logger.debug("JSBridgeImpl","removeNativeObservable: " + methodName);
        // markHidden lets the removed observable run onInactive if it was active; its
        // subscriptions remain stored inside it.
        NativeObservable observable = nativeObservables.remove(methodName);
        if (observable != null) {
            observable.markHidden();
        }
    }

    public void removeNativeMethod(@NonNull String methodName) {
        Logger.debug("JSBridgeImpl","removeNativeMethod: " + methodName);
        nativeMethods.remove(methodName);
    }

    /**
     * Counterpart of pauseAll: each observable becomes active again only if it still has
     * subscribers.
     */
    public void resumePaused() {
        for (NativeObservable observable : nativeObservables.values()) {
            observable.markVisible();
        }
    }

    /**
     * A request passes only if at least one of the two URLs is whitelisted and neither one is
     * blocked. For example, an allowed current URL with an unlisted, unblocked original passes,
     * but if either URL is blocked the request is rejected.
     */
    private boolean isBlockedUrl(String url, String originUrl) {
        return (!DomainWhitelist.getInstance().isAllowed(url) && !DomainWhitelist.getInstance().isAllowed(originUrl))
                || DomainWhitelist.getInstance().checkBlocked(url)
                || DomainWhitelist.getInstance().checkBlocked(originUrl);

    }

    public void addNativeMethod(JsBridgeHandler method) {
        Logger.debug("JSBridgeImpl","addNativeMethod: " + method.getMethodName());
        nativeMethods.put(method.getMethodName(), method);
    }

    public void addNativeObservable(NativeObservable observable) {
        Logger.debug("JSBridgeImpl","addNativeMethod: " + observable.getName());
        nativeObservables.put(observable.getName(), observable);
    }

    public NativeObservable getNativeObservable(@NonNull String name) {
        Logger.debug("JSBridgeImpl","getNativeObservable: " + name);
        return nativeObservables.get(name);
    }

    /**
     * One responder exists per incoming request. It captures the WebView URL at construction, so
     * error reports name the page that made the call even if the WebView navigates before the
     * reply.
     */
    public static class JsRequestResponder implements JsResponder {
        /**
         * Shared placeholder for a null result or error; nothing here modifies it.
         */
        private static final JSONObject emptyObject = new JSONObject();
        @NonNull
        private BridgeRequest request;
        @NonNull
        private WebViewApi webView;
        @NonNull
        private WebPageTrack state;
        @NonNull
        private WebReporter reporter;
        @NonNull
        private String url;

        public WebViewApi getWebView() {
            return webView;
        }

        private JsRequestResponder(@NonNull BridgeRequest request, @NonNull WebViewApi webView, @NonNull WebReporter reporter, @NonNull WebPageTrack state) {
            this.request = request;
            this.webView = webView;
            this.state = state;
            this.reporter = reporter;
            this.url = webView.getUrl();
        }

        public WebReporter getReporter() {
            return reporter;
        }

        private void sendResponse(
                boolean success,
                @Nullable JSONObject result,
                @Nullable BridgeResponse error
        ) {
            // Without a callback id JS cannot match the reply, so nothing is sent, and
            // buildResponse's failure report is skipped as well.
            if (TextUtils.isEmpty(request.callbackId)) {
                Logger.error("JSBridgeImpl","can not send response to js for empty callback id");
                return;
            }
            String responseJson;
            try {
                responseJson = buildResponse(success, result, error);
            } catch (JSONException e) {
                Logger.error("JSBridgeImpl","create response failed, request: " + request + ",reason: " + e.getMessage());
                return;
            }
            // escape for the single-quoted JS string literal below
            final String escapedJson = responseJson.replace("\\", "\\\\").replace("'", "\\'");
            MainThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Loading a javascript: URL runs the script in the current page, delivering
                    // the reply to window.postMessageByNative.
                    webView.loadUrl("javascript:window.postMessageByNative('" + escapedJson + "')");
                }
            });
        }

        @Override
        public String getCallbackId() {
            return request.callbackId;
        }

        @Override
        public void resolve(@Nullable JSONObject result) {
            sendResponse(true, result, null);
        }

        @Override
        public void reject(@NonNull BridgeResponse error) {
            sendResponse(false, null, error);
        }


        private String buildResponse(
                boolean success,
                @Nullable JSONObject result,
                @Nullable BridgeResponse error
        ) throws JSONException {
            JSONObject json = new JSONObject();
            // The reply is shaped as {jsonrpc, id, result} on success or {jsonrpc, id, error} on
            // failure.
            json.put("jsonrpc", "2.0");
            json.put("id", request.callbackId);
            if (success) {
                json.put("result", result == null ? emptyObject : result);
            } else {
                json.put("error", error == null ? emptyObject : error.toJson());
                // A rejection that carries an error is also reported, with the URL captured at
                // construction and the page history.
                if (error != null && reporter != null) {
                    reporter.reportJsCall(error.getCode(), url, request.methodName, request.paramsToString(), state.pageHistory);
                }
            }
            return json.toString();
        }
    }
}
