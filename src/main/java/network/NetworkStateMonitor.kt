/*
 * Watches Android connectivity broadcasts and publishes each one as a LiveData of NetworkState.
 * The receiver is registered in onActive, when the LiveData gains active observers, and
 * unregistered in onInactive. On each CONNECTIVITY_ACTION broadcast it logs the network type and
 * IP addresses, then reads the active network. It compares that network with the stored
 * networkInfo, stores the new one and posts NetworkState(isConnected, networkChanged). networkInfo
 * starts as the network active at construction, so the first broadcast is compared against that
 * snapshot.
 */
package network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import androidx.lifecycle.LiveData
import app.imageloader.Logger2.debug
import app.imageloader.Logger2.error
import app.imageloader.Logger2.info
import app.imageloader.Logger2.verbose
import app.logging.LogTag
import java.net.NetworkInterface
import java.net.SocketException

/** 通过广播接收者监听网络状态的变化 */
class NetworkStateMonitor(private val context: Context) : NetworkMonitor {
    override val liveData: ConnectivityLiveData = ConnectivityLiveData()

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Last seen active network. Only the receiver overwrites it, and it reads it for the change
     * check before writing the new value.
     */
    private var networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo

    override fun isConnected(): Boolean {
        // A null active network yields false, because null never equals CONNECTED.
        return connectivityManager.activeNetworkInfo?.state == NetworkInfo.State.CONNECTED
    }

    override fun logNetworkState(logTag: String?) {
        // When the caller passes null, the tag is derived from this instance.
        val tag = logTag ?: LogTag.of(this)
        debug(tag, "NetworkState:")
        val network = connectivityManager.activeNetworkInfo
        if (network == null) {
            debug(tag, "NetworkState: active network not found")
        } else {
            when (network.type) {
                ConnectivityManager.TYPE_WIFI -> {
                    var wifiManager: WifiManager? = null
                    val service = context.applicationContext.getSystemService(Context.WIFI_SERVICE)
                    // If the service is not a WifiManager, wifiManager stays null and rssi is
                    // logged as null.
                    if (service is WifiManager) {
                        wifiManager = service
                    }
                    debug(tag, "NetworkState: type: WiFi")
                    val rssi = wifiManager?.connectionInfo?.rssi
                    debug(tag, "NetworkState: rssi: $rssi")
                }
                ConnectivityManager.TYPE_MOBILE -> debug(tag, "NetworkState: type: Mobile")
                else -> debug(tag, "NetworkState: type: other (${network.type})")
            }
        }
    }

    inner class ConnectivityLiveData : LiveData<NetworkState>() {
        private var receiver: BroadcastReceiver? = null

        /** 判断网络是否发生变化 */
        private fun networkChanged(oldNetwork: NetworkInfo?, newNetwork: NetworkInfo?): Boolean {
            // 两个网络信息为空，默认没有改变
            if (oldNetwork == null && newNetwork == null) {
                return false
            }
            // 其中一个网络信息为空，或者类型发生变化，则为网络发生变化
            if (oldNetwork == null || newNetwork == null || oldNetwork.type != newNetwork.type) {
                // Example: a connected Wi-Fi network replaced by a connected mobile network counts
                // as a change, even though both are connected.
                return true
            }
            // For the same type, only a flip of the connected flag counts. Wi-Fi going from
            // connected to connected again reports no change.
            return oldNetwork.isConnected != newNetwork.isConnected
        }

        private fun printIpAddresses() {
            val logTag = LogTag.of(this)
            info(logTag, "getting current IP address")
            try {
                // Walks every interface and logs each non-loopback address. A SocketException is
                // logged and ends the walk.
                val en = NetworkInterface.getNetworkInterfaces()
                while (en.hasMoreElements()) {
                    val intf = en.nextElement()
                    val enumIpAddr = intf.inetAddresses
                    while (enumIpAddr.hasMoreElements()) {
                        val addr = enumIpAddr.nextElement()
                        if (!addr.isLoopbackAddress) {
                            val ipAddr = addr.hostAddress
                            verbose("ipAddress: $ipAddr")
                        }
                    }
                }
            } catch (ex: SocketException) {
                error("error: ", ex)
            }
        }

        override fun onActive() {
            // A new receiver is created on every activation, so the one stored earlier must have
            // been released in onInactive.
            receiver = ConnectivityReceiver(this@NetworkStateMonitor, this)
            context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }

        override fun onInactive() {
            // The null check makes a repeated onInactive a no-op, and clearing the field avoids
            // unregistering the same receiver twice.
            receiver?.let {
                context.unregisterReceiver(it)
                receiver = null
            }
        }

        private inner class ConnectivityReceiver(
            private val networkMonitor: NetworkStateMonitor,
            private val liveData: ConnectivityLiveData
        ) : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                    debug("Received ACTION_NETWORK_STATE_CHANGED")
                    networkMonitor.logNetworkState()

                    // 网络状态改变，打印当前 IP 地址
                    liveData.printIpAddresses()

                    // 先获取当前网络活动状态
                    val currentNetworkInfo = networkMonitor.connectivityManager.activeNetworkInfo
                    val isConnected = currentNetworkInfo?.state == NetworkInfo.State.CONNECTED

                    // 判断网络是否改变
                    val networkChanged = liveData.networkChanged(networkMonitor.networkInfo, currentNetworkInfo)

                    // 更新记录网络活动状态
                    networkMonitor.networkInfo = currentNetworkInfo
                    val message = "connectivity changed to $currentNetworkInfo, isConnected = $isConnected, networkChanged = $networkChanged"
                    debug("ConnectionStatus", message)

                    // 发布网络监测状态
                    liveData.value = NetworkState(isConnected, networkChanged)
                }
            }
        }
    }
}
