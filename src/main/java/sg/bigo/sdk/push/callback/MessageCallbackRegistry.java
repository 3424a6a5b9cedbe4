package sg.bigo.sdk.push.callback;

/**
 * In PushDownstreamManager, a second registration for the same key replaces the first, and a null
 * callback is ignored.
 */
public interface MessageCallbackRegistry {

    /**
     * Registers a callback for messages of the given push type and message type.
     * If no callback matches both, the one registered for the push type alone is used.
     *
     * @param pushType The push type
     * @param type     The message type
     * @param callback Invoked when a matching message arrives.
     */

    void registerCallbackWithType(int pushType, int type, MessageCallback callback);

    /**
     * Registers a callback for messages of the given push type.
     *
     * @param pushType The push type
     * @param callback Invoked when a matching message arrives.
     */
    void registerCallback(int pushType, MessageCallback callback);

}
