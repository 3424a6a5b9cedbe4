/*
 * Connected-state query and a listener for open and close events.
 */
package app.socket;

public interface SocketStatus {

    boolean isConnected();

    interface Listener {
        void onOpened();

        void onClosed(int code, String errorDesc);
    }
}
