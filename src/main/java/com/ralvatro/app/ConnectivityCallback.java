package com.ralvatro.app;

import android.net.ConnectivityManager;
import android.net.Network;
import android.widget.Toast;

import androidx.annotation.NonNull;

/**
 * Posts each system network event onto the manager's main-thread handler, because these events
 * arrive on a system thread.
 */
class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
    final NetworkManager manager;

    public ConnectivityCallback(NetworkManager manager) {
	    this.manager = manager;
    }
	
    @Override
    public void onAvailable(@NonNull Network network) {
        manager.getHandler().post(() -> {
            manager.setConnected(true);

            // The retry flag stays set until the delayed reload has run, so repeated events in
            // that window do not queue another reload.
            if (manager.getCallback() != null && !manager.isRetrying()) {
                // Network available - wait 600ms then reload
                Toast.makeText(manager.getContext(), 
                    "Network connected, reloading...", 
                    Toast.LENGTH_SHORT).show();

                manager.setRetrying(true);

                // Add delay before reloading
                manager.getHandler().postDelayed(() -> {
                    if (manager.getCallback() != null) {
                        manager.getCallback().onConnected();
                    }
                    // Cleared after the delayed reload, so a later onAvailable reloads again.
                    manager.setRetrying(false);
                }, 600);
            }
        });
    }

    @Override
    public void onLost(@NonNull Network network) {
        manager.getHandler().post(() -> {
            // Any lost network clears the flag, even if another network is still up.
            manager.setConnected(false);
            if (manager.getCallback() != null) {
                manager.getCallback().onDisconnected();
            }
        });
    }
}
