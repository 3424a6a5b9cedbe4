/*
 * Adds load-performance reporting through WebPerfTracker to the JS bridge WebView client. A page
 * start begins a timing, a legacy error callback is reported together with the view's current URL,
 * and every URL override resets tracking before the bridge's own handling decides the return
 * value. Subclasses overriding the page start or finish callbacks must call super, as the
 * annotations require, so that tracking still runs.
 */
package sg.bigo.pay.sdk.web;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.CallSuper;

import sg.bigo.web.jsbridge.core.BridgeWebViewClient;

public class PayWebClient extends BridgeWebViewClient {

    @Override
    @CallSuper
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    @CallSuper
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        WebPerfTracker.startPageLoad(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Both the view's current URL and failingUrl are passed, so the report carries the page on
        // screen as well as the URL that failed.
        WebPerfTracker.reportError(view.getUrl(), errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Runs before the bridge's handling, so tracking is reset even when the bridge consumes
        // the URL.
        WebPerfTracker.resetOnHttp(url);
        return super.shouldOverrideUrlLoading(view, url);
    }
}
