package network

/** One connectivity change: whether a network is connected, and whether the network changed. */
class NetworkState(val isConnected: Boolean, val networkChanged: Boolean)
