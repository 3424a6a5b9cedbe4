package sg.bigo.sdk.push.callback;

import androidx.annotation.NonNull;

import sg.bigo.sdk.push.UidWrapper;

/**
 * onCollection and onFinish are reached only for an exact key match. The push-type-only fallback
 * applies to onMessage alone.
 */
public interface ExtendedMessageCallback extends MessageCallback {
    /**
     * Receives a collection of messages for the registered key.
     *
     * @param uid        current account info belong to
     * @param collection the message collection
     */
    void onCollection(UidWrapper uid, @NonNull MessageCollection collection);

    /**
     * Receives the finish message for the exact registered key.
     */
    void onFinish(UidWrapper uid, @NonNull FinishMessage finishMessage);
}
