/*
 * Narrow web view interface used by the bridge code, for example loadUrl for callbacks.
 */
package sg.bigo.web.webview;

public interface WebViewApi {

    String getOriginalUrl();

    String getUrl();

    void enableJavaScript();

    void addJavascriptInterface(Object object, String name);

    void loadUrl(String url);
}
