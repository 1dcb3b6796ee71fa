/*
 * Callers observe liveData for changes and call isConnected for a one-off check.
 */
package network

import androidx.lifecycle.LiveData

/** The device's network connectivity: its current state and its changes. */
interface NetworkMonitor {
    val liveData: LiveData<NetworkState>

    fun isConnected(): Boolean

    fun logNetworkState(logTag: String? = null)
}
