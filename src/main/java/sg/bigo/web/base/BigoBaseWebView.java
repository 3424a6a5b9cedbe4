package sg.bigo.web.base;

import android.content.Context;

import androidx.annotation.NonNull;

import sg.bigo.web.jsbridge.core.BaseBridgeWebView;
import sg.bigo.web.jsbridge.core.JsBridgeHandler;
import sg.bigo.web.jsbridge.core.NativeObservable;

/**
 * The bridge WebView that an app adds its JS methods and observables to, and takes them off by
 * name.
 */
public class BigoBaseWebView extends BaseBridgeWebView {
    public BigoBaseWebView(Context context) {
        super(context);
    }

    public void addJsHandler(@NonNull JsBridgeHandler handler) {
        bridge.registerHandler(handler);
    }

    /** WebPageMonitor.onJsResponse removes the native method of that name. */
    public void removeJsHandler(@NonNull String methodName) {
        bridge.onJsResponse(methodName);
    }

    public void addNativeObservable(@NonNull NativeObservable observable) {
        bridge.addObservable(observable);
    }

    /** WebPageMonitor.onJsRequest removes the observable of that name. */
    public void removeNativeObservable(@NonNull String name) {
        bridge.onJsRequest(name);
    }
}
