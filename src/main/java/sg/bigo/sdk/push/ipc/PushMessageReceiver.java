/*
 * Turns push broadcasts back into message objects and feeds them to the PushClient for the current
 * process. onReceive first makes sure PushSdk has an application context and then chooses by
 * action. The data action builds a single PushMessage or a MessageCollection from the intent
 * extras, the empty-data action builds a FinishMessage, and any other action is only logged. Both
 * handlers call onMessage with the same two flags, true then false.
 */
package sg.bigo.sdk.push.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import sg.bigo.sdk.push.PushSdk;
import sg.bigo.sdk.push.callback.FinishMessage;
import sg.bigo.sdk.push.callback.MessageCollection;
import sg.bigo.sdk.push.callback.PushEvent;
import sg.bigo.sdk.push.callback.PushMessage;

public class PushMessageReceiver extends BroadcastReceiver {

    /**
     * Missing extras fall back to push type 0 and finished true; the timestamp is the time of
     * receipt, not a value carried by the intent.
     */
    private static void handleEmptyData(Intent intent) {
        int pushType = intent.getIntExtra("extra_push_type", 0);
        boolean isFinished = intent.getBooleanExtra("extra_is_finished", true);
        FinishMessage message =
                FinishMessage.create(System.currentTimeMillis(), pushType, isFinished);
        PushClient.getInstance(PushSdk.isUiProcess()).onMessage(message, true, false);
    }

    private static void handleSdkData(Intent intent) {
        // Defaults when extras are absent are command -1, push type 0, a single message rather
        // than a collection, and the current time as the timestamp.
        int pushCmd = intent.getIntExtra("extra_push_cmd", -1);
        int pushType = intent.getIntExtra("extra_push_type", 0);
        boolean isCollection = intent.getBooleanExtra("extra_msg_is_collection", false);
        Bundle extrasBundle = intent.getBundleExtra("extra_msg_extras");
        long lastUpdateTs = intent.getLongExtra("extra_msg_ts", System.currentTimeMillis());

        PushEvent message;
        if (!isCollection) {
            long seqId = intent.getLongExtra("extra_msg_seq_id", 0L);
            String payload = intent.getStringExtra("extra_payload");
            // The command extra becomes the subType and type is fixed at 0; the body and both
            // encoded strings are passed as null.
            message = PushMessage.createDecoded(lastUpdateTs, pushType, 0, pushCmd,
                    seqId, payload, extrasBundle, null, null, null);
        } else {
            int pushSubType = intent.getIntExtra("extra_page", 0);
            long seqIds[] = intent.getLongArrayExtra("extra_msg_seq_id_array");
            String payloads[] = intent.getStringArrayExtra("extra_payload_array");
            // Here type is 0, subType is -1 and the page extra fills the last argument; both
            // arrays are null when their extras are absent.
            message = MessageCollection.create(lastUpdateTs, pushType, 0, -1, seqIds, payloads, pushSubType);
        }
        PushClient.getInstance(PushSdk.isUiProcess()).onMessage(message, true, false);
    }

    @Override public void onReceive(Context context, Intent intent) {
        PushSdk.logInfo("bigo-push", "receive push message broadcast intent=" + intent);
        // A receiver can run in a freshly started process where PushSdk has no context yet, so the
        // context is set from the broadcast before either handler runs.
        if (PushSdk.getAppContext() == null) {
            PushSdk.setAppContext(context.getApplicationContext());
        }
        String action = intent.getAction();
        if ("sg.bigo.sdk.push.PushUtil.ACTION_PUSH_SDK_DATA".equals(action)) {
            handleSdkData(intent);
        } else if ("sg.bigo.sdk.push.PushUtil.ACTION_PUSH_SDK_EMPTY_DATA".equals(action)) {
            handleEmptyData(intent);
        } else {
            PushSdk.logError("bigo-push", "unsupported broadcast action=" + action);
        }
    }
}
