/*
 * Sends push data to other processes of the same app as Android broadcasts. Single messages and
 * message collections share one data action, while finish messages use a separate empty-data
 * action. Each method copies fields into Intent extras and checks the payload where there is one.
 * It then hands the Intent to sendIntent, which pins it to the app's own package before
 * broadcasting. An invalid payload is logged and reported, and nothing is sent.
 */
package sg.bigo.sdk.push.ipc;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.callback.FinishMessage;
import sg.bigo.sdk.push.callback.MessageCollection;
import sg.bigo.sdk.push.callback.PushMessage;

class PushBroadcaster {
    static void broadcastDataMessage(@NonNull PushMessage message) {
        Intent intent = new Intent();
        intent.setAction("sg.bigo.sdk.push.PushUtil.ACTION_PUSH_SDK_DATA");
        intent.putExtra("extra_push_type", message.getPushType());
        intent.putExtra("extra_push_cmd", message.getSubType());
        // Extras are optional; when the bundle is null the key is simply absent from the Intent.
        if (message.getBundle() != null) {
            intent.putExtra("extra_msg_extras", message.getBundle());
        }

        // Some extras are already set by this point, but on failure the whole Intent is dropped,
        // so receivers never see a data message without a payload.
        if (message.getContent() == null) {
            PushSdk.logError("bigo-push", "broadcast error, pushPayload is null.");
            PushSdk.reportError(4, "broadcast payload is null");
            return;
        }

        intent.putExtra("extra_payload", message.getContent());
        // Single messages always carry page 0. Collections carry getAuthorType() as the page.
        intent.putExtra("extra_page", 0);
        intent.putExtra("extra_msg_is_collection", false);
        intent.putExtra("extra_msg_seq_id", message.getMsgId());
        // A single message keeps its own timestamp, whereas a collection is stamped with the
        // current time at broadcast.
        intent.putExtra("extra_msg_ts", message.getTimestamp());

        PushSdk.logInfo("bigo-push", "dispatch data message other process. intent=" + intent);

        sendIntent(PushSdk.getAppContext(), intent);
    }

    static void broadcastDataArrayMessage(@NonNull MessageCollection messageCollection) {
        Intent intent = new Intent();
        intent.setAction("sg.bigo.sdk.push.PushUtil.ACTION_PUSH_SDK_DATA");
        intent.putExtra("extra_push_type", messageCollection.getPushType());
        intent.putExtra("extra_push_cmd", messageCollection.getSubType());
        if (messageCollection.getExtras() != null) {
            intent.putExtra("extra_msg_extras", messageCollection.getExtras());
        }

        final String[] pushPayloads = messageCollection.getPayloads();
        final long[] msgSeqIds = messageCollection.getSeqIdArray();

        // Both arrays must be non-null and non-empty; either one failing aborts the broadcast.
        if (pushPayloads == null || pushPayloads.length <= 0 || msgSeqIds == null || msgSeqIds.length <= 0) {
            PushSdk.logError("bigo-push", "broadcast error, pushPayloads or msgSeqIds is empty.");
            PushSdk.reportError(4, "broadcast payload is invalid");
            return;
        }

        intent.putExtra("extra_payload_array", pushPayloads);
        intent.putExtra("extra_msg_seq_id_array", msgSeqIds);
        intent.putExtra("extra_page", messageCollection.getAuthorType());
        intent.putExtra("extra_msg_is_collection", true);
        intent.putExtra("extra_msg_ts", System.currentTimeMillis());

        PushSdk.logInfo("bigo-push", "dispatch data message other process. intent=" + intent);

        sendIntent(PushSdk.getAppContext(), intent);
    }

    static void broadcastFinishMessage(@NonNull FinishMessage message) {
        Intent intent = new Intent();
        intent.setAction("sg.bigo.sdk.push.PushUtil.ACTION_PUSH_SDK_EMPTY_DATA");
        intent.putExtra("extra_push_type", message.getPushType());
        intent.putExtra("extra_is_finished", message.isFinished());

        PushSdk.logInfo("bigo-push", "dispatch finish message other process. intent=" + intent);

        sendIntent(PushSdk.getAppContext(), intent);
    }

    private static void sendIntent(final Context context, final Intent intent) {
        // Setting the package limits delivery to receivers inside this app, so the broadcast does
        // not reach other apps.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
