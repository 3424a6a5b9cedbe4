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

    public void removeJsHandler(@NonNull String methodName) {
        bridge.removeHandler(methodName);
    }

    public void addNativeObservable(@NonNull NativeObservable observable) {
        bridge.addObservable(observable);
    }

    public void removeNativeObservable(@NonNull String name) {
        bridge.removeObservable(name);
    }
}
