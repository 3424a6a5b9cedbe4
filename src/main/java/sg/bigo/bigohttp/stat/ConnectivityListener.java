/*
 * Receives NetworkReceiver's connectivity changes, with whether the network is now connected.
 */
package sg.bigo.bigohttp.stat;

public interface ConnectivityListener {
    void onNetworkChanged(boolean connected);
}
