/*
 * Tracks WebView callbacks to tell a real page finish from an intermediate finish inside a
 * redirect chain, with three fields shared by onPageStarted, shouldOverrideUrlLoading and
 * onPageFinished. A URL override that arrives while a load is still in progress marks a redirect
 * and remembers its target. The state is cleared through resetState when that target finishes, or
 * when a finish arrives with no redirect pending.
 */
package sg.bigo.pay.sdk.web;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;

public class PayRedirectWebClient extends PayWebClient {
    private boolean ready = true;
    private boolean redirected = false;
    private String redirectUrl;

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!redirected) {
            ready = true;
        }
        // Example: page A starts (ready false), then A overrides to B mid-load (redirected true,
        // redirectUrl B). A's finish with url A fails both tests, so only redirected clears. B's
        // later finish then sets ready and resets.
        if ((ready && !redirected) || TextUtils.equals(url, redirectUrl)) {
            resetState(view, url);
        } else {
            redirected = false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        ready = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!ready) {
            redirected = true;
            redirectUrl = url;
        }
        ready = false;
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * 重置状态
     */
    public void resetState(WebView view, String url) {
        ready = true;
        redirected = false;
        redirectUrl = null;
    }
}
