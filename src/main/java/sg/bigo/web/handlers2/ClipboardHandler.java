/*
 * Serves clipboard requests that arrive through the JS bridge. handle reads "mode" and sends
 * "writeText" to copy the "textValue" parameter onto the system clipboard as plain text, and
 * "readText" to return the first clip item's text under the same "textValue" key. Each path ends
 * in one resolve or one reject on the responder. Unknown modes reject with code -1, and clipboard
 * access failures reject with -2.
 */
package sg.bigo.web.handlers2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import sg.bigo.common.AppContext;
import sg.bigo.web.jsbridge.core.BridgeResponse;
import sg.bigo.web.jsbridge.core.JsBridgeHandler;
import sg.bigo.web.jsbridge.core.JsResponder;
import sg.bigo.web.utils.JsonUtils;
import app.log.Logger;

class ClipboardHandler implements JsBridgeHandler {
    @Override
    public void handle(@NonNull JSONObject jParams, JsResponder responder) {
        String mode = jParams.optString("mode");
        if (mode == null) {
            Logger.warn("JSNativeClipboard", "mode is null");
            responder.reject(new BridgeResponse(-1, "invalid mode", null));
            return;
        }
        // Mode matching is exact and case-sensitive, so "WriteText" falls through to the default
        // branch and is rejected.
        switch (mode) {
            case "writeText":
                writeText(jParams, responder);
                break;
            case "readText":
                readText(responder);
                break;
            default:
                Logger.warn("JSNativeClipboard", "nonsupport mode: " + mode);
                responder.reject(new BridgeResponse(-1, "invalid mode", null));
        }
    }

    @Override
    public String getMethodName() {
        return "Clipboard";
    }

    private void writeText(@NonNull JSONObject jParams, JsResponder responder) {
        String text = jParams.optString("textValue");
        if (text == null) {
            responder.reject(new BridgeResponse(-2, "no text", null));
            Logger.warn("JSNativeClipboard", "writeTextToClipboard return fot text null");
            return;
        }

        // The clipboard service is looked up on every call rather than cached. A null result
        // rejects without touching the clipboard.
        ClipboardManager cm = (ClipboardManager) AppContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            responder.reject(new BridgeResponse(-2, "can not get ClipboardManager", null));
            return;
        }

        ClipData cd = ClipData.newPlainText("Copied Text", text);
        cm.setPrimaryClip(cd);
        // Success carries an empty JSON object, so callers get no echo of the written text.
        responder.resolve(new JSONObject());
    }

    private void readText(JsResponder responder) {
        // With no responder there is nobody to answer, so the clipboard is not read at all.
        if(responder == null) return;

        ClipboardManager cm = (ClipboardManager) AppContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            responder.reject(new BridgeResponse(-2, "could not get CM", null));
            return;
        }

        ClipData cd = cm.getPrimaryClip();
        // Starts empty, so an empty clipboard, a clip with zero items or a first item without text
        // all resolve with "textValue" set to "" instead of rejecting.
        String text = "";
        if(cd != null && cd.getItemCount() > 0) {
            // Only the first item is read; any further items in a multi-item clip are ignored.
            ClipData.Item item = cd.getItemAt(0);
            if(item.getText() != null) {
                text = item.getText().toString();
            }
        }

        JSONObject result = new JSONObject();
        JsonUtils.putObject(result, "textValue", text);
        responder.resolve(result);
    }
}
