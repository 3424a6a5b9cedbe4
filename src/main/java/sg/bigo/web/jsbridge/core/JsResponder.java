/*
 * Reply channel for one JavaScript bridge call: resolve sends a result, reject sends an error,
 * both matched by callback id.
 */
package sg.bigo.web.jsbridge.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * @description: callback native to js
 */
public interface JsResponder {
    String getCallbackId();

    void resolve(@Nullable JSONObject result);

    void reject(@NonNull BridgeResponse error);
}
