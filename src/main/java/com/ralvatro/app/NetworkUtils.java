/*
 * Answers with one static query whether the active network has internet access that the system has
 * validated. A null context, no connectivity service, no active network or no capabilities each
 * give false.
 */
package com.ralvatro.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Utility class for network operations
 */
public class NetworkUtils {
    
    /**
     * Check if network connection is available
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        
        Network network = cm.getActiveNetwork();
        if (network == null) {
            return false;
        }
        
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        // Same rule as NetworkManager.isNetworkAvailable, but usable without a manager instance.
        return caps != null 
            && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
