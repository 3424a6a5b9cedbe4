/*
 * Builds a fresh list of the three bridge handlers on every call, in a fixed order: device info,
 * clipboard and ajax request. Each caller gets its own mutable list.
 */
package sg.bigo.web.handlers2;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.web.ajax.AjaxRequestHandler;
import sg.bigo.web.jsbridge.core.JsBridgeHandler;
import sg.bigo.web.webview.WebViewApi;

public class HandlerFactory {
    public static List<JsBridgeHandler> createHandlers(WebViewApi webView) {
        List<JsBridgeHandler> handlers = new ArrayList<>();
        handlers.add(new DeviceInfoHandler());
        handlers.add(new ClipboardHandler());
        handlers.add(new AjaxRequestHandler());
        return handlers;
    }
}
