/*
 * Connects a Flutter method channel to a web view's JavaScript bridge: handleMethodCall routes
 * four method names to operations that register or remove named JS handlers and native observables
 * on the shared web view. Each operation parses its arguments into a BigoJsBean. It answers
 * success(null) when parsing fails, when the name is empty or, for observables, when the name has
 * no handler, and success(true) once the web view call is made. A registered JS handler forwards
 * each call from the page back over the same channel as onCallBigoJsHandler, and resolves the page
 * with Flutter's answer converted to a JSONObject.
 */
package com.valdetec.flutter_inappwebview.bigojs;

import android.text.TextUtils;
import android.util.Log;

import com.valdetec.flutter_inappwebview.bigojs.handlers.BigoJsHandlerFactory;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.web.base.BigoBaseWebView;
import sg.bigo.web.jsbridge.core.JsBridgeHandler;
import sg.bigo.web.jsbridge.core.JsResponder;
import sg.bigo.web.jsbridge.core.NativeObservable;

public class BigoJsHelper {
    /**
     * The web view that every add and remove call acts on; both fields are fixed at construction.
     */
    private final BigoBaseWebView webView;
    private final MethodChannel channel;

    public BigoJsHelper(BigoBaseWebView webView, MethodChannel channel) {
        this.webView = webView;
        this.channel = channel;
    }

    /**
     * remove js observable
     */
    public void removeJavaScriptObservable(MethodCall call, MethodChannel.Result result) {
        // Removal is keyed only by name; the data part of the arguments is ignored.
        Log.i("BigoJsHelper", "removeNativeObservableMethod: arguments =" + call.arguments);
        BigoJsBean bigoJsBean = BigoJsBean.parse(call.arguments);
        if (bigoJsBean == null) {
            result.success(null);
            Log.e("BigoJsHelper", "error removeNativeObservableMethod: arguments =" + call.arguments);
            return;
        }
        Log.i("BigoJsHelper", "removeNativeObservableMethod: bigoJsBean=" + bigoJsBean.toString());
        final String name = bigoJsBean.name;
        if (TextUtils.isEmpty(name)) {
            result.success(null);
            return;
        }
        // No check is made that an observable with this name was ever added; true is returned
        // whenever a name is present.
        webView.removeNativeObservable(name);
        result.success(true);
    }

    /**
     * remove js handler
     */
    public void removeJavaScriptHandler(MethodCall call, MethodChannel.Result result) {
        Log.i("BigoJsHelper", "removeNativeMethod: arguments =" + call.arguments);
        BigoJsBean bigoJsBean = BigoJsBean.parse(call.arguments);
        if (bigoJsBean == null) {
            result.success(null);
            Log.e("BigoJsHelper", "error removeNativeMethod: arguments =" + call.arguments);
            return;
        }
        Log.i("BigoJsHelper", "removeNativeMethod: bigoJsBean=" + bigoJsBean.toString());
        final String name = bigoJsBean.name;
        if (TextUtils.isEmpty(name)) {
            result.success(null);
            return;
        }
        webView.removeJsHandler(name);
        result.success(true);
    }

    /**
     * handleMethodCall
     */
    public void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        // Any other method name answers notImplemented rather than success(null).
        switch (call.method) {
            case "addBigoJavaScriptHandler":
                addJavaScriptHandler(call, result);
                break;
            case "removeBigoJavaScriptHandler":
                removeJavaScriptHandler(call, result);
                break;
            case "addBigoJavaScriptObservable":
                addJavaScriptObservable(call, result);
                break;
            case "removeBigoJavaScriptObservable":
                removeJavaScriptObservable(call, result);
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * add js observable
     */
    public void addJavaScriptObservable(MethodCall call, MethodChannel.Result result) {
        //register native observable
        Log.i("BigoJsHelper", "addBigoJavaScriptObservable: arguments =" + call.arguments);
        BigoJsBean bigoJsBean = BigoJsBean.parse(call.arguments);
        if (bigoJsBean == null) {
            result.success(null);
            Log.e("BigoJsHelper", "error addBigoJavaScriptObservable: arguments =" + call.arguments);
            return;
        }
        Log.i("BigoJsHelper", "addBigoJavaScriptObservable: bigoJsBean=" + bigoJsBean.toString());
        final String name = bigoJsBean.name;
        if (TextUtils.isEmpty(name)) {
            result.success(null);
            return;
        }
        // Only the four names known to BigoJsHandlerFactory produce an observable; any other name
        // yields null, and the call answers null without touching the web view.
        NativeObservable nativeObservableImpl = BigoJsHandlerFactory.createHandler(name);
        if (nativeObservableImpl == null) {
            result.success(null);
            return;
        }
        webView.addNativeObservable(nativeObservableImpl);
        result.success(true);
    }

    /**
     * Registers a bridge handler under the parsed name. The handler captures the name and this
     * helper, so later calls from the page reach Flutter through this helper's channel.
     */
    public final void addJavaScriptHandler(MethodCall call, MethodChannel.Result result) {
        Log.i("BigoJsHelper", "addBigoJavaScriptHandler: arguments =" + call.arguments);
        BigoJsBean bigoJsBean = BigoJsBean.parse(call.arguments);
        if (bigoJsBean == null) {
            result.success(null);
            Log.e("BigoJsHelper", "error addBigoJavaScriptHandler: arguments =" + call.arguments);
            return;
        }
        Log.i("BigoJsHelper", "addBigoJavaScriptHandler: bigoJsBean=" + bigoJsBean.toString());
        final String name = bigoJsBean.name;
        if (TextUtils.isEmpty(name)) {
            result.success(null);
            return;
        }
        // The success(true) below is sent as soon as the handler is added, before any call from
        // the page arrives.
        webView.addJsHandler(new JsBridgeHandler() {
            @Override
            public String getMethodName() {
                return name;
            }

            @Override
            public void handle(JSONObject jsonObject, JsResponder jsResponder) {
                Log.i("BigoJsHelper", "handleMethodCall: jsonObject is " + jsonObject);
                //native call flutter
                JSONObject arguments = new JSONObject();
                // The payload sent to Flutter is {"name": name, "data": jsonObject}, serialized
                // with toString at invokeMethod, so Flutter receives a String rather than a map.
                try {
                    arguments.put("name", name);
                    arguments.put("data", jsonObject);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                // invokeMethod is asynchronous, and the page's responder is resolved later from
                // these callbacks; error and notImplemented only log.
                getChannel().invokeMethod("onCallBigoJsHandler", arguments.toString(), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        Log.e("BigoJsHelper", "success， result is " + result);
                        // A JSONObject reply resolves as is, a String is parsed as JSON, and
                        // anything else is wrapped by returnErrorResult. For example, the String
                        // {"ok":1} resolves as {"ok":1}, while the Integer 5 resolves as
                        // {"error_result":5}.
                        if (result instanceof JSONObject) {
                            if (jsResponder != null) {
                                jsResponder.resolve((JSONObject) result);
                            }
                        } else if (result instanceof String) {
                            // A String that is not valid JSON makes the JSONObject constructor
                            // throw, and the page receives {"error_result": <exception message>}
                            // instead.
                            try {
                                if (jsResponder != null) {
                                    jsResponder.resolve(new JSONObject((String) result));
                                }
                            } catch (Exception e) {
                                Log.e("BigoJsHelper", "error: e is " + e);
                                returnErrorResult(e.getMessage(), jsResponder);
                            }
                        } else {
                            returnErrorResult(result, jsResponder);
                        }
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        Log.e("BigoJsHelper", "error: errorCode is " + errorCode + ",errorMessage is " + errorMessage + ",errorDetails is " + errorDetails
                        );
                    }

                    @Override
                    public void notImplemented() {
                        Log.e("BigoJsHelper", "notImplemented:");
                    }
                });
            }
        });
        result.success(true);
    }

    /**
     * Wraps an unusable Flutter reply as {"error_result": result} and resolves the page with it,
     * so the page still receives an object. A null result makes JSONObject.put drop the key, which
     * gives an empty object.
     */
    private void returnErrorResult(Object result, JsResponder jsResponder) {
        Log.e("BigoJsHelper", "flutter return result error, should be JSONObject: result is " + result);
        JSONObject errorData = new JSONObject();
        try {
            errorData.put("error_result", result);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        if (jsResponder != null) {
            jsResponder.resolve(errorData);
        }
    }

    /**
     * Read from inside the anonymous bridge handler to reach the channel given to the constructor.
     */
    public final MethodChannel getChannel() {
        return channel;
    }
}
