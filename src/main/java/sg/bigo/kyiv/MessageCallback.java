/*
 * Receives the data of a broadcast whose uri matches its subscription.
 */
package sg.bigo.kyiv;

public interface MessageCallback {
    public void onMessage(Object message);
}
