/*
 * Reads a server resend request and passes the identity of the upstream fragment it names to
 * onRemoteResend on the SDK's upstream component. handle checks the upstream switch and non-empty
 * content before parsing the JSON. Each failure is logged and the request is dropped.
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

/**
 * Handles the server's requests to resend an upstream package.
 */
class ResendHandler implements PackageHandler {
    @Override
    public boolean matches(@NonNull PushDownstreamMsgV2 msg) {
        // Push type 10001 with type 2 is the server's resend request. The client's own request is
        // built with sub-type 1 in ResendRequests.
        return msg.getPushType() == 10001 && msg.getType() == 2;
    }

    @Override
    public void handle(@NonNull PushMessage message) {
        if (!PushSdk.isUpstreamEnabled()) {
            PushSdk.logError("bigo-push", "server request resend pkg error. upstream is not enabled.");
            return;
        }

        String s_content = message.getEncodedContent();

        if (TextUtils.isEmpty(s_content)) {
            PushSdk.logError("bigo-push", "server request resend pkg error. msg=" + message);
            return;
        }

        try{
            JSONObject jContent = new JSONObject(s_content);
            // 上行消息的信息，客户端可能需要重新组装包，重发的索引。
            int upstream_pkg_type = jContent.optInt("push_type");
            int upstream_pkg_sub_type = jContent.optInt("push_sub_type");
            // The message id is read from push_msg_id_key, not from the push_msg_id key that
            // AckHandler reads and ResendRequests writes; optInt fields missing from the JSON
            // become 0.
            long upstream_pid = NumberUtils.toLong(jContent.opt("push_msg_id_key"));
            int upstream_pkg_frag_idx = jContent.optInt("pkg_frag");

            // Unlike the ack path, no timestamp is forwarded; the outer push type comes first,
            // then the fragment's identity.
            PushSdk.getInstance().getUpstream().onRemoteResend(message.getPushType(), upstream_pkg_type, upstream_pkg_sub_type, upstream_pid, upstream_pkg_frag_idx);

        }catch (JSONException e) {
            PushSdk.logError("bigo-push", "server request resend pkg error. msg=" + message);
            return;
        }

    }


}
