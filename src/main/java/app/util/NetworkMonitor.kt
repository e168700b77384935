/*
 * Listens for connectivity changes so that the repository refreshes its ads whenever the network
 * changes. On API 23 and above, a NetworkCallback calls refreshAds on each capability change.
 * Older versions register ConnectivityReceiver for CONNECTIVITY_ACTION broadcasts instead. Each
 * call to startMonitoring registers a new listener.
 */
package app.util

import android.annotation.TargetApi
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import net.syvonix.loolookids.ServiceFactory

object NetworkMonitor {
    /**
     * Exposes the object itself as a static field, so Java callers can reach it as
     * NetworkMonitor.instance.
     */
    @JvmField
    val instance: NetworkMonitor = this

    @TargetApi(Build.VERSION_CODES.M)
    private class ConnectivityCallback(private val context: Context) : ConnectivityManager.NetworkCallback() {
        /**
         * Builds a repository from the stored context on every callback, so each capability change
         * of a matching network triggers a fresh refreshAds.
         */
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)

            val repository = ServiceFactory.instance.createRepository(context)
            repository.refreshAds()
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun registerCallback(context: Context) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val request = NetworkRequest.Builder()
                .build()

        connectivityManager.registerNetworkCallback(request, ConnectivityCallback(context))
    }

    fun startMonitoring(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerCallback(context)
        } else {
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            context.registerReceiver(ConnectivityReceiver(), filter)
        }
    }
}
