/*
 * Tracks page loads for one web view and reports them through a WebReporter. It also owns the
 * optional JsBridgeImpl tracker that serves the page-side bridge. attachProxy creates the tracker,
 * enables JavaScript and exposes it as "bgo_bridge", but only when DomainWhitelist is enabled;
 * without a tracker, the delegating methods do nothing or return 0 or null. onPageStarted stores a
 * start time per normalized URL, and onPageFinished or onReceivedError report against that entry
 * and remove it. Entries still pending at detach are reported as aborts. Handlers and observables
 * reach the tracker only if they are registered after attachProxy.
 */
package sg.bigo.web.jsbridge.core;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import sg.bigo.web.callback.DomainWhitelist;
import sg.bigo.web.handlers.ReportObservable;
import sg.bigo.web.report.ReportListener;
import sg.bigo.web.report.WebReporter;
import app.log.Logger;
import sg.bigo.web.utils.UrlUtils;
import sg.bigo.web.webview.WebViewApi;

public class WebPageMonitor {
    /**
     * Maps each normalized URL to SystemClock.elapsedRealtime at page start. A second start for
     * the same URL overwrites the first.
     */
    private final Map<String, Long> pendingLoads = new HashMap<>();
    @Nullable
    private JsBridgeImpl tracker;
    @Nullable
    private WebReporter reporter;

    public WebPageMonitor(){
        reporter = new WebReporter(null);
    }

    public WebPageMonitor(ReportListener reportListener){
        reporter = new WebReporter(reportListener);
    }

    public void onDetach() {
        if (pendingLoads.size() > 0) {
            // The reporter receives a copy, so clearing the map afterwards does not empty what was
            // reported.
            reporter.reportLoadAborts(new HashMap<String,Long>(pendingLoads));
            pendingLoads.clear();
        }

        JsBridgeImpl engine = tracker;
        if (engine != null) {
            engine.pauseAll();
        }
    }

    public void onAttach() {
        JsBridgeImpl engine = tracker;
        if (engine != null) {
            engine.resumePaused();
        }
    }

    public long getTrackerStartTime() {
        JsBridgeImpl engine = tracker;
        if (engine != null) {
            return engine.getWebViewInitTime();
        }
        return 0;
    }

    public WebPageTrack getTrackInfo() {
        JsBridgeImpl engine = tracker;
        if (engine != null) {
            return engine.state;
        }
        return null;
    }

    /**
     * Both constructors create a reporter, so this never returns null despite the field's
     * annotation.
     */
    @NonNull
    public WebReporter getReporter() {
        return reporter;
    }

    public WebPageMonitor attachProxy(WebViewApi proxy) {
        if (DomainWhitelist.getInstance().isEnabled()){
            tracker = new JsBridgeImpl(proxy,reporter);
            // The native start time is recorded only when a tracker is created here.
            // setNativeStartTime reports the time to the reporter even when it is called without a
            // tracker.
            setNativeStartTime(System.currentTimeMillis());
            proxy.enableJavaScript();
            proxy.addJavascriptInterface(tracker, "bgo_bridge");
        }
        return this;
    }

    public void setNativeStartTime(long nativeStartTime) {
        JsBridgeImpl engine = tracker;
        if (engine != null) {
            engine.setNativeStartTime(nativeStartTime);
        }

        reporter.reportTime(nativeStartTime);
    }

    public void onShouldOverrideUrl(String url) {
        Logger.info("JSEngine", "shouldOverrideUrlLoading: " + url);
        // A navigation to a URL starting with "http" drops every pending start time. Loads that
        // were pending are then neither reported as finished nor reported as aborts.
        if (url.startsWith("http")) {
            pendingLoads.clear();
        }
    }

    public void recordVisitedUrl(String url){
        JsBridgeImpl engine = tracker;
        if (engine != null) {
            engine.addVisitedUrl(url);
        }
    }

    /**
     * Returns the first URL stored by recordVisitedUrl, or null without a tracker.
     */
    public String getFirstVisitedUrl(){
        JsBridgeImpl engine = tracker;
        if (engine != null) {
            return engine.getFirstVisitedUrl();
        }
        return null;
    }

    public void setLoadEndTime(long loadEndTime) {
        JsBridgeImpl engine = tracker;
        if (engine != null) {
            engine.setLoadEndTime(loadEndTime);
        }
    }

    public void registerHandler(@NonNull JsBridgeHandler handler) {
        JsBridgeImpl engine = tracker;
        if (engine != null) {
            engine.addNativeMethod(handler);
        }
    }

    public void addObservable(@NonNull NativeObservable observable) {
        JsBridgeImpl engine = tracker;
        if (engine != null) {
            engine.addNativeObservable(observable);
        }
    }

    public void removeObservable(@NonNull String name) {
        JsBridgeImpl engine = tracker;
        if (engine != null) {
            engine.removeNativeObservable(name);
        }
    }

    public void removeHandler(@NonNull String methodName) {
        JsBridgeImpl engine = tracker;
        if (engine != null) {
            engine.removeNativeMethod(methodName);
        }
    }

    /**
     * Two clocks are used. elapsedRealtime times the load itself, while cost is wall time since
     * setNativeStartTime: a start at 1000 and a page start at 1450 gives 450 ms. An empty normalized URL
     * is not tracked.
     */
    public void onPageStarted(String url, Bitmap favicon) {
        String normalizedUrl = UrlUtils.normalize(url);
        Logger.info("JSEngine", "onPageStarted: " + normalizedUrl);
        if (!TextUtils.isEmpty(normalizedUrl)) {
            pendingLoads.put(normalizedUrl, SystemClock.elapsedRealtime());
        }

        Logger.info("JSEngine", "onPageStarted _url: " + url);
        // cost is measured from the tracker's load end time, which BaseBridgeWebView sets through
        // setLoadEndTime on its first recorded load. For example, an end time of 1000 and a page
        // start at 1450 gives 450. The per-URL time stored on the tracker is keyed by the raw URL,
        // not the normalized one.
        if (!TextUtils.isEmpty(url) && tracker != null) {
            long cost = System.currentTimeMillis() - tracker.getLoadEndTime();
            reporter.reportPageStarted(normalizedUrl, url, cost);

            tracker.setUrlTime(url, System.currentTimeMillis());
        }
    }

    public void onPageFinished(String url) {
        String normalizedUrl = UrlUtils.normalize(url);
        Logger.info("JSEngine", "onPageFinished: " + normalizedUrl);
        Long start = pendingLoads.get(normalizedUrl);
        // A finish without a matching start is ignored. Examples are a URL whose entry
        // onShouldOverrideUrl cleared, or a URL that normalizes to empty.
        if (TextUtils.isEmpty(normalizedUrl) || start == null) {
            return;
        }

        long loadTime = 0;
        long cost = 0;
        // Without a tracker, the finish is still reported, but loadTime and cost are both 0. The
        // ReportObservable duration is computed with its own elapsedRealtime read, just after
        // loadTime.
        if (tracker != null) {
            loadTime = SystemClock.elapsedRealtime() - start;
            cost = System.currentTimeMillis() - tracker.getLoadEndTime();
            NativeObservable observable = tracker.getNativeObservable("ReportObservable");
            if (observable instanceof ReportObservable){
                ((ReportObservable) observable).reportLoadTime(start,(SystemClock.elapsedRealtime()-start));
            }
        }

        reporter.reportLoadFinish(normalizedUrl, url, loadTime, cost);
        pendingLoads.remove(normalizedUrl);
    }

    public void onReceivedError(String realUrl, int errorCode, String description, String failingUrl) {

        String url;
        // realUrl is preferred and failingUrl is used only when realUrl is empty, although the log
        // line always prints failingUrl.
        if (TextUtils.isEmpty(realUrl)) {
            url = failingUrl;
        } else {
            url = realUrl;
        }
        String normalizedUrl = UrlUtils.normalize(url);
        Logger.error("JSEngine", "onReceivedError,code: " + errorCode + ",msg: " + description + ",url: " + failingUrl);
        Long start = pendingLoads.get(normalizedUrl);
        if (TextUtils.isEmpty(normalizedUrl) || start == null) {
            return;
        }

        long cost = 0;
        if (tracker != null) {
            cost = System.currentTimeMillis() - tracker.getLoadEndTime();
        }
        // Unlike onPageFinished, the elapsed load time is reported even without a tracker; only
        // cost falls back to 0.
        reporter.reportLoadError(normalizedUrl, url, errorCode, description, SystemClock.elapsedRealtime() - start, cost);
        pendingLoads.remove(normalizedUrl);
    }
}
