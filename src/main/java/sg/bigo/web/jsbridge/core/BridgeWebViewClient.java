/*
 * Forwards WebView page lifecycle callbacks (start, finish, redirect, error) to an optional
 * WebPageMonitor and to the shared WebViewReporter singleton, logging each one, and routes
 * resource requests to an InterceptEngine. The engine is built from the monitor's reporter and
 * track info when setListener receives a non-null monitor, so interception stays off until a
 * monitor has been set.
 */
package sg.bigo.web.jsbridge.core;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import sg.bigo.web.WebViewSDK;
import sg.bigo.web.agency.InterceptEngine;
import sg.bigo.web.report.WebViewReporter;
import app.log.Logger;
import sg.bigo.web.utils.UrlUtils;

public class BridgeWebViewClient extends WebViewClient {
    /**
     * Optional monitor; the page callbacks null-check it before forwarding.
     */
    private WebPageMonitor listener;
    /**
     * Created in setListener; while it is null, shouldInterceptRequest always declines.
     */
    private InterceptEngine agency;

    @Override
    @CallSuper
    public void onPageFinished(WebView view, String url) {
        Logger.info("WebViewClient", "onPageFinished: " + url);
        // The superclass runs before the monitor here, while onPageStarted does not call the
        // superclass at all.
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onPageFinished(url);
        }
        WebViewReporter.INSTANCE.onPageFinished(view, url);
    }

    @Override
    @CallSuper
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.info("WebViewClient", "onPageStarted: " + url);
        if (listener != null) {
            listener.onPageStarted(url, favicon);
        }
        WebViewReporter.INSTANCE.onPageStarted(view, url, favicon);
    }

    /**
     * 这是WebView的三种获取错误回调方式中的一种，URL加载错误时会进入这个方法，url地址不正确，无法访问等
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // WebResourceRequest.getUrl needs API 21, hence the guard around the log line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.info("WebViewClient", "onReceivedError2: " + view.getUrl() + " ;"+ request.getUrl().toString());
        }
        super.onReceivedError(view, request, error);
    }

    @Nullable
    @RequiresApi(api = 21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Returning null lets the WebView load the resource itself, and every early exit and any
        // exception take that path. Interception needs the global switch on, an engine, and a
        // recorded first visited URL.
        try {
            if (!WebViewSDK.INSTANC.isAllSwitch()) return null;

            if (request == null || agency == null || TextUtils.isEmpty(listener.getFirstVisitedUrl()))
                return null;

            // The normalized first visited URL is handed to the engine as the page context for
            // this request.
            String firstUrl = UrlUtils.normalize(listener.getFirstVisitedUrl());

            if (TextUtils.isEmpty(firstUrl) || TextUtils.isEmpty(request.getUrl().toString()))
                return null;

            return agency.shouldInterceptRequest(view, request, firstUrl);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * url 重定向时回调
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.info("WebViewClient", "shouldOverrideUrlLoading: " + url);

        WebViewReporter.INSTANCE.onShouldOverrideUrl(view, url);
        if (listener != null) {
            listener.onShouldOverrideUrl(url);
        }
        // Returns the default decision, so the WebView keeps loading the URL itself; the reporter
        // and monitor only observe it.
        return super.shouldOverrideUrlLoading(view, url);
    }


    public void setListener(WebPageMonitor listener) {
        this.listener = listener;
        // The engine is rebuilt for every non-null monitor, taking that monitor's reporter and
        // track info.
        if (listener != null)
            agency = new InterceptEngine(listener.getReporter(), listener.getTrackInfo());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.info("WebViewClient", "onReceivedError: " + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (listener != null) {
            // The monitor receives the WebView's current URL as well as the failing one.
            listener.onReceivedError(view.getUrl(), errorCode, description, failingUrl);
        }
        WebViewReporter.INSTANCE.onReceivedError(view, errorCode, description, failingUrl);
    }
}
