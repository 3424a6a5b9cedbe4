/*
 * WebView that links each instance to a WebPageMonitor, created in every constructor and handed a
 * WebViewImpl proxy of the view. Both loadUrl variants go through applyUrlRules. That method
 * reports first-load timing until a report succeeds, rewrites the URL through UrlReplacer when the
 * global switch is on, and records the URL as visited. Loads are ignored while the view is
 * detached from its window. Attach and detach events are forwarded to the monitor, and a
 * BridgeWebViewClient set on the view gets the monitor as its listener.
 */
package sg.bigo.web.jsbridge.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import java.util.Map;

import sg.bigo.web.WebViewSDK;
import sg.bigo.web.replace.UrlReplacer;
import sg.bigo.web.report.WebViewReporter;
import sg.bigo.web.webview.WebViewApi;
import sg.bigo.web.webview.WebViewImpl;

public class BaseBridgeWebView extends WebView {
    protected WebPageMonitor bridge;

    public BaseBridgeWebView(Context context) {
        super(context);
        initBridge();
    }

    public BaseBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBridge();
    }

    public BaseBridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBridge();
    }

    /**
     * Stays true until recordLoad finishes without an exception, so a failed report is tried again
     * on the next load.
     */
    private boolean needsLoadRecord = true;
    private void recordLoad(String url) {
        try {
            long loadEndTime = System.currentTimeMillis();
            bridge.setLoadEndTime(loadEndTime);

            long loadStartTime = bridge.getTrackerStartTime();
            // The start time comes from the tracker. Without one, getTrackerStartTime returns 0,
            // so loadTime equals the current wall-clock time in milliseconds.
            long loadTime = loadEndTime - loadStartTime;
            bridge.getReporter().reportFirstLoadUrl(url, loadEndTime, loadTime);

            needsLoadRecord = false;
        } catch (Exception e) {

        }
    }

    private void initBridge() {
        bridge = new WebPageMonitor();
        bridge.attachProxy(getProxy());
    }

    /**
     * Called from the constructors through initBridge, before any subclass field initializers have
     * run. An override therefore must not rely on its own instance fields.
     */
    protected WebViewApi getProxy() {
        return new WebViewImpl(this);
    }

    @Override
    public void loadUrl(String url) {
        // The flag starts false, so loads issued before the first attach still go through. Only
        // loads made after a detach are dropped, until the view is attached again.
        if (detached) {
            return;
        }
        super.loadUrl(applyUrlRules(url));
    }

    private boolean detached = false;
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.detached = false;
        this.bridge.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.detached = true;
        bridge.onDetach();

        WebViewReporter.Companion.onDetached(this);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Other client types are installed without being linked to the monitor.
        if (client instanceof BridgeWebViewClient){
            ((BridgeWebViewClient)client).setListener(bridge);
        }
        super.setWebViewClient(client);
    }

    /**
     * The first-load report uses the URL as passed in, before replacement. The visited-URL record
     * receives the rewritten URL.
     */
    private String applyUrlRules(String url) {
        if (needsLoadRecord) {
            recordLoad(url);
        }

        // Check and perform domain switching process
        if (WebViewSDK.INSTANC.isAllSwitch()) {
            url = UrlReplacer.getInstance().replaceUrl(url);
        }

        bridge.recordVisitedUrl(url);
        return url;
    }

    @Override
    public void loadUrl(String url, @NonNull Map<String, String> additionalHttpHeaders) {
        if (detached) {
            return;
        }
        String actualUrl = applyUrlRules(url);
        super.loadUrl(actualUrl, additionalHttpHeaders);
    }

    /**
     * Registers a native method that pages call through the JS bridge (the stalar WebViewHelper's
     * handlers).
     */
    public void addJsHandler(@NonNull JsBridgeHandler handler) {
        bridge.registerHandler(handler);
    }
}
