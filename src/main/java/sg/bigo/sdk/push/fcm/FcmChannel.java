/*
 * Feeds Firebase Cloud Messaging data messages into the SDK, and reports the slice size used for
 * upstream sends through this channel. onReceiveMessage parses the data Bundle with DataParser and
 * passes a parsed message to the callback registry. When parsing fails, it reports error 105 if
 * the bundle carries a notification field and 103 otherwise. DataParser picks the format from the
 * bundle's version string, defaulting to 1: version 1 goes to BasePushMessage.parseV1, version 2
 * is JSON decoded by parseJson, and any other version yields null.
 */
package sg.bigo.sdk.push.fcm;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.callback.BasePushMessage;
import sg.bigo.sdk.push.upstream.SliceSizeProvider;
import sg.bigo.sdk.push.util.NumberUtils;

public class FcmChannel implements SliceSizeProvider {
    private static class Placeholder{}
    private Placeholder placeholder = new Placeholder();

    @Override
    public int getSliceSize() {
        return 768;
    }


    /**
     * msgId is used only in the log; MyFirebaseMessagingService passes null for it.
     */
    static void onReceiveMessage(String msgId, Bundle extras) {
        PushSdk.logDebug("bigo-push", "[channel] >> PushFcmChannel#onReceiveMessage, content="
                + msgId + ", extras=" + extras);
        BasePushMessage pushMsg = DataParser.parseBundle(extras);

        if (pushMsg != null) {
            PushSdk.getCallbackRegistry().onReceiveRemoteMessage(pushMsg);

        } else if (!TextUtils.isEmpty(extras == null ? null : extras.getString("notification"))) {
            PushSdk.reportError(105,
                    "fcm message is a notification only, bundle=" + extras);

        } else {
            PushSdk.reportError(103,
                    "fcm message content is invalid, bundle=" + extras);
        }
    }

    private static class DataParser {
        @Nullable
        private static BasePushMessage parseBundle(Bundle extra) {
            if (extra == null) {
                PushSdk.logError("bigo-push", "[channel] >> PushFcmChannel#DownstreamDataPackage error. extra is null");
                return null;
            }

            int version = 1;
            String ver = extra.getString("version");
            if (ver != null) {
                try {
                    // A non-numeric version such as "abc" is logged and the default 1 is kept, so
                    // the content is then parsed as version 1.
                    version = Integer.valueOf(ver);
                } catch (NumberFormatException e) {
                    PushSdk.logError("bigo-push", "[channel] >> PushFcmChannel#DownstreamDataPackage version is invalid. version=" + ver);
                }
            }
            String s_content = extra.getString("msg");
            // A missing or empty msg returns null before the version is looked at.
            if (TextUtils.isEmpty(s_content)) {
                PushSdk.logError("bigo-push", "[channel] >> PushFcmChannel#DownstreamDataPackage content invalid. extras=" + extra);
                return null;
            }
            if (version == 1){
                return BasePushMessage.parseV1(1, s_content, extra);
            }else if (version == 2) {
                return parseJson(s_content);
            }else {
                PushSdk.logError("bigo-push", "[channel] >> PushFcmChannel#DownstreamDataPackage version error. version=" + version);
            }
            return null;
        }

        @Nullable
        private static BasePushMessage parseJson(@NonNull String s_downPackage) {
            try {
                JSONObject jData = new JSONObject(s_downPackage);
                // timestamp falls back to the current time. push_type, push_sub_type and
                // push_msg_id_key are read with get or getInt, so a missing or non-numeric value
                // throws and the whole message becomes null. The other fields have defaults:
                // encode 0, pkg_size 1 and pkg_frag 0, so an unsplit message counts as one
                // fragment at index 0.
                long recvTime = jData.optLong("timestamp", System.currentTimeMillis());
                BasePushMessage pushMsg = BasePushMessage.createV2(
                        recvTime,
                        1,
                        jData.getInt("push_type"),
                        jData.getInt("push_sub_type"),
                        NumberUtils.toLong(jData.get("push_msg_id_key")),
                        jData.optString("push_msg_content_key"),
                        jData.optString("push_msg_extras"),
                        jData.optInt("push_msg_encode"),
                        jData.optInt("pkg_size", 1),
                        jData.optInt("pkg_frag", 0)
                );
                return pushMsg;

            } catch (JSONException e) {
                PushSdk.logError("bigo-push", "[channel] >> PushFcmChannel#DownstreamDataPackage v2 parse error. content=" + s_downPackage + ", " + e);
                return null;
            }
        }

    }
}
