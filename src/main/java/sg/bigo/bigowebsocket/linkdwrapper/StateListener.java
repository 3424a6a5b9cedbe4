package sg.bigo.bigowebsocket.linkdwrapper;

public interface StateListener {
    /**
     * The flag tells whether the network is available after the change.
     */
    void onStateChanged(boolean networkAvailable);
}
