/*
 * Adapts an Android WebView to WebViewApi by forwarding each call straight to the wrapped view.
 */
package sg.bigo.web.webview;

import android.annotation.SuppressLint;
import android.webkit.WebView;

public class WebViewImpl implements WebViewApi{

    private WebView webView;

    public WebViewImpl(WebView webView) {
        this.webView = webView;
    }

    @Override
    public String getOriginalUrl(){
        return webView.getOriginalUrl();
    }

    @Override
    public String getUrl(){
        return webView.getUrl();
    }

    @Override
    public void enableJavaScript(){
        // JavaScript must be enabled for the javascript: URLs sent through loadUrl to run.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Exposes the object to page scripts under the given name; the annotation only silences the
     * lint warning.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(Object object, String name){
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void loadUrl(String url){
        webView.loadUrl(url);
    }
}
