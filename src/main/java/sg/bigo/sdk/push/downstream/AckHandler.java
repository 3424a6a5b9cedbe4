/*
 * Turns a server acknowledgement of an upstream package into a call on the SDK's upstream
 * component. matches picks out acks by push type and type. handle first requires upstream to be
 * enabled and the encoded content to be non-empty. It then parses that content as JSON and passes
 * the acknowledged package's type, sub-type, message id and fragment index, plus the ack's own
 * push type and timestamp, to onRemoteAck. Each failure is logged and the ack is dropped.
 */
package sg.bigo.sdk.push.downstream;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.callback.PushDownstreamMsgV2;
import sg.bigo.sdk.push.callback.PushMessage;
import sg.bigo.sdk.push.util.NumberUtils;

class AckHandler implements PackageHandler {
    @Override
    public boolean matches(@NonNull PushDownstreamMsgV2 msg) {
        // Push type 10000 with type 0 is a remote ack for an upstream package.
        return msg.getPushType() == 10000 && msg.getType() == 0;
    }

    @Override
    public void handle(@NonNull PushMessage message) {
        if (!PushSdk.isUpstreamEnabled()) {
            PushSdk.logError("bigo-push", "remote ack content error. upstream is not enabled.");
            return;
        }
        
        String s_content = message.getEncodedContent();

        if (TextUtils.isEmpty(s_content)) {
            PushSdk.logError("bigo-push", "remote ack content error. msg=" + message);
            return;
        }

        try{
            JSONObject jContent = new JSONObject(s_content);
            // 上行消息的信息，客户端可能需要重新组装包，重发的索引。
            int upstream_pkg_type = jContent.optInt("push_type");
            int upstream_pkg_sub_type = jContent.optInt("push_sub_type");
            // opt returns the raw JSON value and hands it to NumberUtils.toLong instead of
            // optLong; any int field missing from the JSON reads as 0 through optInt.
            long upstream_pid = NumberUtils.toLong(jContent.opt("push_msg_id"));
            int upstream_pkg_frag_idx = jContent.optInt("pkg_frag");

            PushSdk.getInstance().getUpstream().onRemoteAck(message.getPushType(), upstream_pkg_type, upstream_pkg_sub_type,
                    upstream_pid, upstream_pkg_frag_idx, message.getTimestamp());

        }catch (JSONException e) {
            // Only the JSONObject constructor can throw here, since the opt calls do not, so a
            // malformed body ends the ack without reaching the upstream side.
            PushSdk.logError("bigo-push", "remote ack error. msg=" + message);
            return;
        }
    }
}
