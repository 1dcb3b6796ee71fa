/*
 * Loads the RTU account once and caches it. The first call fetches system info and user info on an
 * IO coroutine, combines them into an RtuAccount, stores it and calls the listener on the main
 * thread. Later calls reuse the cached account.
 */
package app.account2

import api.ConnectionManager
import app.imageloader.Logger2
import app.model.RtuAccount
import app.model.ServerConfig
import app.model.ServiceGroup
import app.network.NetworkException
import events.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RtuAccountManager(
    private val apiManager: ConnectionManager,
    private val eventManager: EventBus
) {
    interface RtuAccountListener {
        fun onSuccess(account: RtuAccount)
        fun onError(e: Exception)
    }

    private var account: RtuAccount? = null

    /**
     * Both scopes share this Job as their parent.
     */
    private val ioScope = Job()
    private val ioScope2 = CoroutineScope(ioScope + Dispatchers.IO)
    private val mainScope = CoroutineScope(ioScope + Dispatchers.Main)

    fun loadAccount(listener: RtuAccountListener) {
        // A cached account reaches the listener synchronously, on the caller's thread, not through
        // the main scope.
        account?.let {
            listener.onSuccess(it)
            return
        }

        ioScope2.launch {
            try {
                val api = apiManager.getClient() ?: throw NetworkException(-1, "Api not created")
                val config = api.getSystemInfo().execute() as ServerConfig

                val group = api.getUserInfo().execute() as ServiceGroup
                val rtuAccount = RtuAccount(
                    group.id,
                    group.pServedUser,
                    group.services,
                    config
                )
                this@RtuAccountManager.account = rtuAccount
                mainScope.launch { listener.onSuccess(rtuAccount) }
                // The event is sent only after the account has been cached.
                eventManager.sendEvent(3074)
            } catch (e: Exception) {
                Logger2.log("RtuAccountGateway", e.toString())
                account = null
                mainScope.launch { listener.onError(e) }
            }
        }
    }
}
