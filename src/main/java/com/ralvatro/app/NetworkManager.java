/*
 * Tracks internet connectivity and reports changes to one listener set through setCallback. The
 * constructor registers a ConnectivityCallback for networks with internet capability. That
 * callback posts onto this class's Handler, updates the connected flag, and calls onConnected
 * after a 600 ms delay, using the retry flag to keep a single reload pending. After cleanup,
 * getHandler returns null.
 */
package com.ralvatro.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

public class NetworkManager {

    private Context context;
    private Handler handler;
    private boolean isConnected = false;
    private ConnectivityManager.NetworkCallback networkCallback;
    private NetworkCallback callback;
    /**
     * True from the moment a reload is scheduled until its delayed run has finished.
     */
    private boolean isRetrying = false;

    public interface NetworkCallback {
        void onConnected();
        void onDisconnected();
    }

    public NetworkManager(Context context) {
        this.context = context;
        // The main looper keeps flag updates and listener calls on the UI thread, in posting
        // order.
        this.handler = new Handler(Looper.getMainLooper());
        setupNetworkCallback();
    }

    private void setupNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Monitor networks that provide internet access
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();

            networkCallback = new ConnectivityCallback(this);

            try {
                connectivityManager.registerNetworkCallback(request, networkCallback);
            } catch (SecurityException e) {
                // Registration can throw SecurityException, for example without the network state
                // permission; it is only logged, and then isConnected depends on the live query
                // alone.
                CrashLogger.getInstance().logError("Failed to register network callback", e);
            }
        }
    }

    public void cleanup() {
        if (networkCallback != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            } catch (Exception e) {
                // Ignore errors during cleanup
            }
        }
        if (handler != null) {
            // A null token removes every pending post, including a scheduled 600 ms reload, so no
            // listener call runs afterwards.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public boolean isConnected() {
        // A true flag is returned without checking; a false flag falls back to a live query.
        return isConnected || isNetworkAvailable();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            return false;
        }
        
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        // Both capabilities are required, so a network the system has not validated counts as
        // unavailable.
        return networkCapabilities != null
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public void setCallback(NetworkCallback callback) {
        this.callback = callback;
    }

    NetworkCallback getCallback() {
        return callback;
    }

    Context getContext() {
        return context;
    }

    Handler getHandler() {
        return handler;
    }

    boolean isRetrying() {
        return isRetrying;
    }

    void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    void setRetrying(boolean isRetrying) {
        this.isRetrying = isRetrying;
    }
}
