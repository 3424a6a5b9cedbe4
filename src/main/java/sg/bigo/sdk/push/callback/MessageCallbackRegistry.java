package sg.bigo.sdk.push.callback;

/**
 * In PushDownstreamManager, a second registration for the same key replaces the first, and a null
 * callback is ignored.
 */
public interface MessageCallbackRegistry {

    /**
     * Registers a callback for messages of the given message type and sub type.
     * If no callback matches both, the one registered for the message type alone is used.
     *
     * @param type     The message type
     * @param subType  The message sub type
     * @param callback Invoked when a matching message arrives.
     */

    void registerCallbackWithType(int type, int subType, MessageCallback callback);

    /**
     * Registers a callback for messages of the given message type.
     *
     * @param type     The message type
     * @param callback Invoked when a matching message arrives.
     */
    void registerCallback(int type, MessageCallback callback);

}
