/*
 * Builds the upstream message that asks the server to resend one fragment. newResendRequest puts a
 * JSON body naming the package's type, sub-type, id and fragment index inside a PushRemoteMsg of
 * type 10001 and sub-type 1. It returns null when the JSON cannot be built, so callers must handle
 * null.
 */
package sg.bigo.sdk.push.downstream;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.upstream.PushRemoteMsg;
import sg.bigo.sdk.push.upstream.UpstreamMessage;
import sg.bigo.sdk.push.util.NumberUtils;

class ResendRequests {
    private static String describe(int pkgType, int pkgSubType, long pid, int fragIndex) {
        return "type=" + pkgType + ", subType=" + pkgSubType + ", msgId=" + pid + ", index=" + fragIndex;
    }

    private static String toJson(int type, int subType, long pid, int fragIndex) throws JSONException {
        JSONObject root = new JSONObject();
        root.put("push_type", type);
        root.put("push_sub_type", subType);
        // The id goes out in NumberUtils.toUnsignedString form, while the type, sub-type and
        // fragment index are written as plain JSON ints.
        root.put("push_msg_id", NumberUtils.toUnsignedString(pid));
        root.put("pkg_frag", fragIndex);

        return root.toString();
    }

    /**
     * create a request upstream(resend)
     */
    static UpstreamMessage newResendRequest(int type, int subType, long pid, int fragIndex) {
        try {
            PushRemoteMsg msg = new PushRemoteMsg.Builder()

                    .setMsgType(10001)
                    .setSubType(1)
                    .setMsgId(System.currentTimeMillis())

                    .setPayload(toJson(type, subType, pid, fragIndex))
                    .setExtra(null)
                    .setEncodeType(0)
                    .build();

            PushSdk.logDebug("bigo-push", "newResendRequest request resend. idx=" + fragIndex + ", " + msg);
            return msg;
        } catch (JSONException e) {
            PushSdk.logError("bigo-push", "newResendRequest request resend error. "
                    + describe(type, subType, pid, fragIndex));
        }
        return null;
    }

}
