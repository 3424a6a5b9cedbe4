/*
 * Performs an HTTP POST on behalf of a web page that calls the JS bridge method ajaxRequestAgency,
 * and returns the result to the page's callback. handle reads url, body, headers and method from
 * the request JSON and rejects anything but a non-empty URL sent with POST. It rewrites the URL
 * through UrlReplacer and passes the request to the SDK download tunnel along with a ReportParams
 * record. The tunnel's callback turns the InterceptResponse into a JSON object with headers, data
 * and status and sends it through NativeCallbackJs. A null response, a JSON failure or an
 * exception in handle sends error code 101 instead.
 */
package sg.bigo.web.ajax;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.web.WebViewSDK;
import sg.bigo.web.agency.InterceptResponse;
import sg.bigo.web.report2.ReportParams;
import sg.bigo.web.callback.NativeCallbackJs;
import sg.bigo.web.jsbridge.core.BridgeResponse;
import sg.bigo.web.jsbridge.core.JsBridgeHandler;
import sg.bigo.web.jsbridge.core.JsBridgeImpl;
import sg.bigo.web.jsbridge.core.JsResponder;
import sg.bigo.web.overwall.tunnel.DownloadCallback;
import sg.bigo.web.replace.UrlReplacer;
import sg.bigo.web.report.WebReporter;
import sg.bigo.web.utils.JsonUtils;
import app.log.Logger;
import sg.bigo.web.webview.WebViewApi;

public class AjaxRequestHandler implements JsBridgeHandler {

    @Override
    public void handle(@NonNull JSONObject jsonObject, JsResponder jsResponder) {
        try {
            if (WebViewSDK.INSTANC.isDebug()) {
                Logger.info("OverwallReqIntercept", jsonObject.toString());
            }
            String url = jsonObject.optString("url");
            String body = jsonObject.optString("body");
            String header = jsonObject.optString("headers");
            String method = jsonObject.optString("method");
            // The web view and reporter come from casting the responder, so the responder has to
            // be a JsBridgeImpl.JsRequestResponder; any other type throws and lands in the outer
            // catch.
            WebViewApi webViewApi= ((JsBridgeImpl.JsRequestResponder) jsResponder).getWebView();
            WebReporter webReporter = ((JsBridgeImpl.JsRequestResponder) jsResponder).getReporter();
            final NativeCallbackJs sender = new NativeCallbackJs(webViewApi);
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
                sendError(sender, jsResponder.getCallbackId());
                return;
            }
            // The method is compared after upper-casing, so "post" is accepted while "GET" or
            // "put" get an error callback and no request is made.
            if (!"POST".equals(method.toUpperCase())) {
                sendError(sender, jsResponder.getCallbackId());
                return;
            }
            Map<String, String> headerMap = new HashMap<>();
            if (!TextUtils.isEmpty(header)) {
                // The headers field is itself JSON text, parsed into a string map; malformed text
                // throws JSONException, which the outer catch turns into an error callback.
                headerMap = (HashMap<String, String>) JsonUtils.toStringMap(new JSONObject(header));
            }
            byte[] bodyByte =null;
            if (!TextUtils.isEmpty(body)) {
                // An empty body is sent as null bytes rather than a zero-length array.
                bodyByte =  body.getBytes();
            }

            // The rewritten URL, not the page's URL, is both requested and recorded in the report.
            String newUrl = UrlReplacer.getInstance().replaceUrl(url);
            final ReportParams params = new ReportParams();
            params.setReqMethod(method.toUpperCase());
            params.setResUrl(newUrl);

            int downloadType = WebViewSDK.INSTANC.getDownloadFilter().score(newUrl);
            params.setDownloadType(downloadType);

            // The tunnel gets the method exactly as the page sent it, while the report stores the
            // upper-cased form.
            WebViewSDK.INSTANC.getDownloadTunnel().post( newUrl, method, headerMap, bodyByte, downloadType, params, new DownloadCallback() {
                @Override
                public void onResult(InterceptResponse interceptResponse) {
                    // A null response is reported with the same event code as the other outcomes,
                    // and the page gets the error callback.
                    if (interceptResponse == null) {
                        sendError(sender, jsResponder.getCallbackId());
                        if (webReporter!= null) {
                            webReporter.report("05304023", params.toMap());
                        }
                        return;
                    }
                    try {
                        Logger.info("OverwallReqIntercept", interceptResponse.toString());
                        JSONObject responseJsonObject = new JSONObject();
                        if (interceptResponse.getHeader()!=null) {
                            // The header object is serialized with Gson and parsed back so that it
                            // nests in the reply as a JSON object.
                            JsonUtils.putObject(responseJsonObject, "headers", new JSONObject(new Gson().toJson(interceptResponse.getHeader())));
                        }
                        if (interceptResponse.getInputStream()!=null) {
                            // The body must be JSON object text: an empty body, an array or HTML
                            // makes the JSONObject constructor throw, which takes the catch path
                            // and sends an error.
                            JsonUtils.putObject(responseJsonObject, "data",new JSONObject(readStream(interceptResponse.getInputStream())));
                        } else {
                            JsonUtils.putObject(responseJsonObject, "data",new JSONObject("{}"));
                        }
                        JsonUtils.putInt(responseJsonObject, "status", interceptResponse.getStatusCode().intValue());
                        Logger.info("OverwallReqIntercept", responseJsonObject.toString());
                        if (webReporter!= null) {
                            webReporter.report("05304023", params.toMap());
                        }
                        sendSuccess(sender, jsResponder.getCallbackId(), responseJsonObject);
                    } catch (JSONException e) {
                        Logger.error("OverwallReqIntercept", e.toString());
                        if (webReporter!= null) {
                            webReporter.report("05304023", params.toMap());
                        }
                        sendError(sender, jsResponder.getCallbackId());
                    }

                }
            }, webReporter,null);

        } catch (Exception e) {
            Logger.error("OverwallReqIntercept", e.toString());
            try {
                sendError(new NativeCallbackJs(((JsBridgeImpl.JsRequestResponder) jsResponder).getWebView()), jsResponder.getCallbackId());
            } catch (Exception ex) {
                Logger.error("OverwallReqIntercept", ex.toString());
            }
        }
    }
    /**
     * Success replies carry the result object and are encoded as a JS string by NativeCallbackJs.
     */
    private void sendSuccess(final NativeCallbackJs sender, String callbackId, JSONObject result) {
        sender.sendCallback(getMethodName(), callbackId, true, result, null, true);
    }

    /**
     * Every failure sends the same BridgeResponse code 101 with no result.
     */
    private void sendError(final NativeCallbackJs sender, final String callback) {
        sender.sendCallback(getMethodName(), callback, false, null, new BridgeResponse(101), true);
    }
    /**
     * Reads the whole stream in 1 KB chunks and decodes it as UTF-8. Returns "{}" for a null
     * stream or a read failure, and closes the stream in every case.
     */
    private String readStream(InputStream inputStream) {
        if (inputStream ==null) {
            return "{}";
        }
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            return  result.toString("UTF-8");

        } catch (IOException e) {
            return "{}";
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Used both for bridge routing and, through NativeCallbackJs, as the window function name
     * invoked with the reply.
     */
    @Override
    public String getMethodName() {
        return "ajaxRequestAgency";
    }
}
