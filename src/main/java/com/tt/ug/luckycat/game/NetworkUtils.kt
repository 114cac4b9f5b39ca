/*
 * Classifies the active network by its transport as Wi-Fi, cellular, something else, or none.
 * Every missing piece along the way is also mapped to NONE.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log

/**
 * The kind of network the device is on now, read from ConnectivityManager.
 */
object NetworkUtils {

    enum class NetworkType {
        NONE,
        WIFI,
        MOBILE,
        OTHER
    }

    /**
     * NONE when there is no context, no connectivity service or no active network (or the
     * ACCESS_NETWORK_STATE permission is missing).
     */
    @JvmStatic
    fun getNetworkType(context: Context?): NetworkType {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NetworkType.NONE
        return try {
            val network = manager.activeNetwork ?: return NetworkType.NONE
            val capabilities = manager.getNetworkCapabilities(network) ?: return NetworkType.NONE
            // Wi-Fi is checked first, so a network reporting both Wi-Fi and cellular transports
            // counts as WIFI. Transports such as Ethernet or Bluetooth fall to OTHER.
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.MOBILE
                else -> NetworkType.OTHER
            }
        } catch (e: SecurityException) {
            Log.e("NetworkUtils", "no network state permission: ${e.message}")
            NetworkType.NONE
        }
    }
}
