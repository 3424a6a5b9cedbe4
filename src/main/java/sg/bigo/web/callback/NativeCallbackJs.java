package sg.bigo.web.callback;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.common.MainThreadUtils;
import sg.bigo.web.jsbridge.core.BridgeResponse;
import app.log.Logger;
import sg.bigo.web.webview.WebViewApi;

/**
 * Helper class for injecting a callback into WebViewApi in response to a request.
 */
public class NativeCallbackJs {

    private static final JSONObject EMPTY_JSON = new JSONObject();

    private WebViewApi webView;
    private Gson jsonEncoder  = new GsonBuilder().create();


    public NativeCallbackJs(WebViewApi webView) {
        this.webView = webView;
    }


    /**
     * @param apiName     Name of the function on window that is called in the page.
     * @param callbackId  Id for the JS callback in the page.
     * @param isSuccess   Whether msgDataJson is sent as result or errorResp as error.
     * @param msgDataJson A null-able Json containing response data.
     * @param errorResp   A null-able error message to pass to JS.
     * @param encodeAsJsString   Whether the response is encoded as a JSON string before it is passed to JS.
     */
    public void sendCallback(final String apiName, final String callbackId, boolean isSuccess,
                             @Nullable JSONObject msgDataJson, @Nullable BridgeResponse errorResp, boolean encodeAsJsString) {
        if (TextUtils.isEmpty(callbackId)) {
            Logger.error("NativeCallbackJS", "can not send response to js for empty callback id");
            return;
        }
        final String response;
        try {
            response = buildResponse(callbackId, isSuccess, msgDataJson, errorResp, encodeAsJsString);
        } catch (JSONException e) {
            Logger.error("NativeCallbackJS", "create response failed, callbackId: " + callbackId + ",reason: " + e.getMessage());
            return;
        }

        MainThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info("NativeCallbackJS", apiName + " callback: " + response);
                if (webView != null) {
                    webView.loadUrl("javascript:window." + apiName + "('" + response + "')");
                }
            }
        });
    }

    private String buildResponse(String callbackId, boolean isSuccess, @Nullable JSONObject msgDataJson,
                                 @Nullable BridgeResponse errorResp, boolean encodeAsJsString) throws JSONException {
        JSONObject responseJson = new JSONObject();
        responseJson.put("jsonrpc", "2.0");
        responseJson.put("id", callbackId);
        if (isSuccess) {
            responseJson.put("result", msgDataJson == null ? EMPTY_JSON : msgDataJson);
        } else {
            responseJson.put("error", errorResp == null ? EMPTY_JSON : errorResp.toJson());
        }

        return encodeAsJsString ? jsonEncoder.toJson(responseJson.toString()) : responseJson.toString();
    }


}
