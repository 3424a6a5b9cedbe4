package sg.bigo.web.jsbridge.core;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Native method handler called through the JS bridge
 */
public interface JsBridgeHandler {
    /**
     * Identifies the native method that this handler serves for bridge calls.
     */
    String getMethodName();
    void handle(@NonNull JSONObject msg, JsResponder responder);
}
