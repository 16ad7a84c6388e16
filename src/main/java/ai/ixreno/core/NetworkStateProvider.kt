/*
 * Reports whether the device has a Wi-Fi or cellular connection, using the network capabilities
 * API from API 23 and the older network-info API below that.
 */
package ai.ixreno.core

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

interface NetworkStateProvider {

    fun isConnectionOn(): Boolean

    class NetworkStateProviderImpl(private val connectivityManager: ConnectivityManager) :
        NetworkStateProvider {

        @Suppress("DEPRECATION")
        override fun isConnectionOn(): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.run {
                    // With no active network or no capabilities for it, the result is offline; any
                    // other transport, such as Ethernet, also counts as offline.
                    val capabilities = this.getNetworkCapabilities(this.activeNetwork) ?: return false
                    return when {
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                        else -> false
                    }
                }
            } else {
                connectivityManager.run {
                    // Below API 23, a null activeNetworkInfo falls through to false.
                    return this.activeNetworkInfo?.run {
                        when (this.type) {
                            ConnectivityManager.TYPE_WIFI -> true
                            ConnectivityManager.TYPE_MOBILE -> true
                            else -> false
                        }

                    } ?: false
                }
            }
        }
    }
}
