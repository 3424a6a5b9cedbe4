/*
 * Maps an observable name to a new native observable instance for BigoJsHelper, returning null for
 * any name not listed.
 */
package com.valdetec.flutter_inappwebview.bigojs.handlers;

public class BigoJsHandlerFactory {
    /**
     * A null name would throw in the string switch; the helper passes only non-empty names.
     */
    public static sg.bigo.web.jsbridge.core.NativeObservable createHandler(String handlerName) {
        switch (handlerName) {
            case "setAppLifecycleHandler":
                return new AppLifecycleHandler();
            case "setBackHandler":
                return new BackHandler();
            case "setNetworkStatusHandler":
                return new NetworkStatusHandler();
            case "setWebViewLifecycleHandler":
                return new WebViewLifecycleHandler();
        }
        return null;
    }
}
