/*
 * A single callback that receives the new connected state as a boolean.
 */
package listeners;

public interface ConnectivityListener {
    void onConnectivityChanged(boolean isConnected);
}
