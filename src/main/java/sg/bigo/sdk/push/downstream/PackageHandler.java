package sg.bigo.sdk.push.downstream;

import androidx.annotation.NonNull;

import sg.bigo.sdk.push.callback.PushDownstreamMsgV2;
import sg.bigo.sdk.push.callback.PushMessage;

/**
 * Handles one kind of downstream package. matches selects by type and sub-type before handle runs.
 */
interface PackageHandler {
    /**
     * @param pkg the package to check
     * @return true if this handler handles the package
     */
    boolean matches(@NonNull PushDownstreamMsgV2 pkg);

    /**
     * handle a package & msg
     * @param message the message from server
     */
    void handle(@NonNull PushMessage message);
}
