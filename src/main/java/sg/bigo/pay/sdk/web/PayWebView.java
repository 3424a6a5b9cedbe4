/*
 * WebView for the pay flow that reports page time through WebPerfTracker on its first loadUrl
 * only, and flushes pending tracker data when detached from its window. Each constructor runs
 * initView after the bridge base constructor.
 */
package sg.bigo.pay.sdk.web;

import android.content.Context;
import android.util.AttributeSet;

import sg.bigo.web.jsbridge.core.BaseBridgeWebView;

public class PayWebView extends BaseBridgeWebView {
    /**
     * Cleared by the first loadUrl, so later loads on the same view never report page time again.
     */
    private boolean firstLoad = true;

    public PayWebView(Context context) {
        super(context);
        initView();
    }

    public PayWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PayWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void loadUrl(String url) {
        if (firstLoad) {
            firstLoad = false;
            // Reported before the load is handed to the base class.
            WebPerfTracker.reportPageTime(url);
        }
        super.loadUrl(url);
    }

    private void initView() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        WebPerfTracker.flushPending();
    }
}
