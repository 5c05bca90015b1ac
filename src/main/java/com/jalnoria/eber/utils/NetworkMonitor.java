/*
 * Process-wide connectivity tracker: register attaches one NetworkCallback to the system
 * ConnectivityManager. The callback updates the connected flag and notifies the single listener as
 * networks appear and drop. isConnected reads that flag, so it reports false until the first
 * onAvailable.
 */
package com.jalnoria.eber.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;

import listeners.ConnectivityListener;

public class NetworkMonitor {
    private final NetworkRequest networkRequest;
    private ConnectivityManager connectivityManager;
    private boolean connected;
    private ConnectivityListener connectionListener;

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            connected = true;
            if (connectionListener != null) {
                connectionListener.onConnectivityChanged(true);
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            connected = false;
            if (connectionListener != null) {
                connectionListener.onConnectivityChanged(false);
            }
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            // Unlike onLost, this changes the flag without telling the listener.
            connected = false;
        }
    };

    private static final NetworkMonitor instance = new NetworkMonitor();

    public static NetworkMonitor getInstance() {
        return instance;
    }

    private NetworkMonitor() {
        networkRequest = new NetworkRequest.Builder().build();
    }

    public void register(Context context) {
        // Only the first call registers; later calls, and their contexts, are ignored.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // From Android 7.0 the callback follows the system default network; earlier
                // versions watch every network that matches the default-built request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    connectivityManager.registerDefaultNetworkCallback(networkCallback);
                } else {
                    connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
                }
            }
        }

    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnectionListener(ConnectivityListener connectionListener) {
        // Holds one listener: a new one replaces the old, and null stops notifications.
        this.connectionListener = connectionListener;
    }
}
