package sg.bigo.sdk.push.callback;

import androidx.annotation.NonNull;

import sg.bigo.sdk.push.UidWrapper;

/**
 * Message callback API.
 */
public interface MessageCallback {
    /**
     * When server pushes a message to the client, it is dispatched to the
     * callback registered for it.
     *
     * @param uid current account info belong to
     * @param msg push message
     */
    void onMessage(final UidWrapper uid, @NonNull final PushMessage msg);
}
