/*
 * Pairs a broadcast uri with the callback that BroadcastHub calls for matching messages.
 */
package sg.bigo.kyiv;

public class Subscription {

    public String uri;
    public MessageCallback callback;

}
