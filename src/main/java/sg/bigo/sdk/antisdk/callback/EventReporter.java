package sg.bigo.sdk.antisdk.callback;

/**
 * Sdk will call this callback to report some events.
 */
public interface EventReporter {

    /**
     * All three channels take the same pair, a type label and a message.
     */
    void reportEvent(String type, String message);

    void reportError(String type, String message);

    void reportStat(String type, String message);

}
