/*
 * Maps the active network's transport to a short label.
 */
package com.galravex.lib.util.deviceutils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object GMNetworkUtils {

    /**
     * The active network: "WIFI", "MOBILE", "ETHERNET", "UNKNOWN" (another transport) or "NONE".
     * Needs the ACCESS_NETWORK_STATE permission.
     */
    @JvmStatic
    fun getNetworkType(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, or no capabilities for it, the answer is "NONE".
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "NONE"
        // Checked in this order, so a network that reports both Wi-Fi and cellular transport is
        // labelled "WIFI".
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> "UNKNOWN"
        }
    }
}
