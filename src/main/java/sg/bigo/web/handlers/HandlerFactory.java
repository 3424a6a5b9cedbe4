/*
 * Builds a new list of native bridge observables on each call, currently holding one fresh
 * NetworkStatusHandler.
 */
package sg.bigo.web.handlers;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.web.jsbridge.core.NativeObservable;
import sg.bigo.web.webview.WebViewApi;

public class HandlerFactory {
    public static List<NativeObservable> createHandlers(WebViewApi webView) {
        List<NativeObservable> handlers = new ArrayList<>();
        handlers.add(new NetworkStatusHandler());
        return handlers;
    }

}
