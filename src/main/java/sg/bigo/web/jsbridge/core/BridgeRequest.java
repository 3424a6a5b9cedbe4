/*
 * Parses a JSON message from a page into an immutable request with a method name, callback id,
 * params object and type code. parse never returns null, and malformed input does not make it
 * throw. It logs the problem and falls back to empty strings and an empty params object, so
 * callers must check isValid before dispatching. The type code is 2 when params has
 * addEventListener true, 3 when it has removeEventListener true, and 1 otherwise.
 */
package sg.bigo.web.jsbridge.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;

class BridgeRequest {

    final int requestType;
    final @NonNull String methodName;
    final @NonNull String callbackId;
    final @NonNull
    JSONObject params;

    private BridgeRequest(@NonNull String methodName, @NonNull String callbackId, @NonNull JSONObject params) {
        this.requestType = resolveRequestType(params);
        this.methodName = methodName;
        this.callbackId = callbackId;
        this.params = params;
    }

    @NonNull
    static BridgeRequest parse(String msg) {
        // ensure message isn't empty
        if (TextUtils.isEmpty(msg)) {
            // A null or empty message yields empty method and id, which isValid rejects.
            return new BridgeRequest("", "", new JSONObject());
        }

        // parse request
        String methodName = "";
        String callbackId = "";
        JSONObject params = null;
        try {
            JSONObject request = new JSONObject(msg);
            methodName = request.optString("method", "");
            callbackId = request.optString("id", "");
            // params may be a JSON object or a string holding JSON. For example,
            // {"method":"a","id":"1","params":"{\"x\":1}"} yields params {x:1}. Any other type, or
            // invalid JSON text, leaves params empty while the method and id already read are
            // kept.
            Object paramObj = request.opt("params");
            if (paramObj instanceof JSONObject) {
                params = (JSONObject) paramObj;
            } else if (paramObj instanceof String) {
                params = new JSONObject((String) paramObj);
            }
        } catch (JSONException e) {
            Logger.error("JSRequest", "parse request json failed: " + e.getMessage());
        }

        if (params == null) {
            params = new JSONObject();
        }

        // normally method and callback id shouldn't be blank
        if (TextUtils.isEmpty(methodName) || TextUtils.isEmpty(callbackId)) {
            // This is only logged; the request is still returned, and isValid tests the same
            // condition.
            Logger.error("JSRequest", "methodName and callbackId can not be empty.");
        }

        return new BridgeRequest(methodName, callbackId, params);
    }

    @Override
    @NonNull
    public String toString() {
        return "JSRequest{" +
                "methodName='" + methodName + '\'' +
                ", callbackId='" + callbackId + '\'' +
                ", params=" + params +
                ", type=" + requestType +
                '}';
    }

    boolean isValid() {
        return !TextUtils.isEmpty(methodName) && !TextUtils.isEmpty(callbackId);
    }

    private int resolveRequestType(@NonNull JSONObject params) {
        try {
            //Determine if it is a monitor request
            if (params.optBoolean("addEventListener", false)) {
                return 2;
            } else if (params.optBoolean("removeEventListener", false)) {
                return 3;
            }
        } catch (Exception e) {
            Logger.error("JSRequest", "getRequestType failed: " + e.getMessage());
        }

        // common request
        return 1;
    }

    String paramsToString() {
        try {
            // Never throws; it returns an empty string if serialization fails.
            return params.toString();
        } catch (Throwable t) {
            return "";
        }
    }
}
