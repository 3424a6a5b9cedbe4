package sg.bigo.bigowebsocket.linkdwrapper;

public interface StateListener {
    /**
     * The flag tells whether the link is connected after the change.
     */
    void onStateChanged(boolean isConnected);
}
