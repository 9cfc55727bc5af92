/*
 * Tracks network connectivity from system broadcasts and passes the state to registered listeners.
 * onReceive updates the shared isConnected flag and then calls every listener. addListener also
 * calls the new listener at once with the current state. Until the first broadcast sets the flag,
 * it stays null and no listener is called.
 */
package com.seldarel.dazzcam.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

public class NetworkStateReceiver extends BroadcastReceiver {
    protected Set<NetworkStateListener> listeners = new HashSet<>();
    /**
     * Null means the state is unknown, and notifyListener makes no callbacks while it is null.
     */
    protected Boolean isConnected = null;

    private void notifyListener(NetworkStateListener networkStateListener) {
        if (isConnected != null && networkStateListener != null) {
            if (isConnected) {
                networkStateListener.onNetworkAvailable();
            } else {
                networkStateListener.onNetworkUnavailable();
            }
        }
    }

    private void notifyAllListeners() {
        for (NetworkStateListener notifyListener : listeners) {
            notifyListener(notifyListener);
        }
    }

    public void addListener(NetworkStateListener networkStateListener) {
        listeners.add(networkStateListener);
        notifyListener(networkStateListener);
    }

    public void removeListener(NetworkStateListener networkStateListener) {
        listeners.remove(networkStateListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored entirely.
        if (intent != null && intent.getExtras() != null) {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // A missing active network counts as not connected. The flag becomes false only when
            // the broadcast also has noConnectivity set to true; otherwise it keeps its previous
            // value, and listeners are told that value again.
            if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                if (intent.getBooleanExtra("noConnectivity", false)) {
                    isConnected = false;
                }
            } else {
                isConnected = true;
            }
            notifyAllListeners();
        }
    }

    public interface NetworkStateListener {
        void onNetworkAvailable();

        void onNetworkUnavailable();
    }
}
