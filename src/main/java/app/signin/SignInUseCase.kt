/*
 * Signs a user in off the main thread and reports the outcome to a SignInListener on the main
 * thread. signIn first turns away offline and overlapping calls. On the IO scope it then connects
 * to the node's server, gets a token from the account gateway and stores it, and hands control to
 * the terminal registrar, whose callbacks decide which listener method fires. The connected,
 * replaced, selected and reused outcomes start notification and do-not-disturb syncing, and most
 * of them also send an event intent on the event bus. The registrationInProgress flag is shared by
 * all these paths, and every path that ends the attempt clears it so a later call can proceed.
 */
package app.signin

import android.content.Intent
import api.ConnectionManager
import api.TokenStorage
import app.account2.AccountGateway
import events.EventBus
import app.network.ConnectionException
import app.network.NetworkException
import errors.UnauthorizedException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.imageloader.Logger2
import app.model.AuthNode
import network.NetworkMonitor
import app.notify.AppNotificationManager
import app.callforward.TerminalRegistrar
import app.logging.LogTag
import donotdisturb.Sync

class SignInUseCase(private val registrationManager: TerminalRegistrar, private val networkStateProvider: NetworkMonitor,
                    private val delegationManager: EventBus, private val apiManager: ConnectionManager,
                    private val authGateway: AccountGateway, private val tokenStorage: TokenStorage,
                    private val appNotificationManager: AppNotificationManager, private val doNotDisturbSync: Sync) {
    // Guards against starting a second sign-in while one is still running
    private var registrationInProgress = false
    /**
     * Both scopes share this one Job, so cancelling it stops work launched on either the main or
     * the IO scope.
     */
    private val job = Job()
    private val uiScope: CoroutineScope = CoroutineScope(job + Dispatchers.Main)
    private val ioScope: CoroutineScope = CoroutineScope(job + Dispatchers.IO)

    /**
     * Every method is invoked through uiScope, so implementations run on the main thread even
     * though the sign-in work runs on IO.
     */
    interface SignInListener {
        fun onUnauthorized()
        fun onSignInSuccess()
        fun onSessionExpired()
        fun onServerError(code: Int, message: String)
        fun onException(e: Exception)
        fun onCompleted()
    }

    // Reports the failure to the listener on the main thread and clears the in-progress flag
    private fun handleError(e: Throwable, listener: SignInListener) {
        // Called from the IO coroutine and from registrar callbacks. The checks run in this order:
        // UnauthorizedException maps to onUnauthorized, the two network exception types carry
        // their code and reason to onServerError, and anything else goes to onException.
        if (e is UnauthorizedException) {
            uiScope.launch { listener.onUnauthorized() }
        } else if (e is NetworkException) {
            uiScope.launch { listener.onServerError(e.code, e.reason) }
        } else if (e is ConnectionException) {
            // The server's reason for refusing (e.g. a wrong password) goes with the code.
            uiScope.launch { listener.onServerError(e.errorCode, e.error) }
        } else {
            uiScope.launch { listener.onException(e as Exception) }
        }
        registrationInProgress = false
    }

    // Signed in: the notifications follow the app's events, and the server's DND is read
    private fun dismissAppNotifications() {
        appNotificationManager.register()
        doNotDisturbSync.start()
    }

    fun signIn(username: String, password: String, authNode: AuthNode, listener: SignInListener) {
        Logger2.info(LogTag.of(this), "signIn(): RegistrationInProgress = $registrationInProgress")
        // Offline and overlapping calls both return before any work starts and report
        // onServerError with code -1, so the listener cannot tell them apart by code.
        if (!networkStateProvider.isConnected()) {
            uiScope.launch { listener.onServerError(-1, "") }
            return
        }

        if (registrationInProgress) {
            uiScope.launch { listener.onServerError(-1, "") }// Registration in progress, skip
            return
        } else {
            // The flag is set synchronously before launching, so a second call arriving while the
            // coroutine runs takes the branch above.
            registrationInProgress = true
        }

        ioScope.launch {
            // 连接服务器
            apiManager.connect(authNode.server, authNode.domain)

            // If getting or saving the token throws, registration is never attempted and the flag
            // is released so the user can retry.
            try {
                val request = authGateway.changePasswordSuspending(username, password)
                val authToken = request.execute()
                tokenStorage.saveToken(authToken)
            } catch (e: Exception) {
                Logger2.error("[SignInUseCase]", "?? $e")
                handleError(e, listener)
                registrationInProgress = false
                return@launch
            }

            // Each callback below ends by clearing the in-progress flag, and only onConnected and
            // onTerminalReused refresh the SIP and messaging account before reporting success.
            registrationManager.registerTask(object : TerminalRegistrar.RegisterTaskListener {
                override fun onConnected() {
                    registrationManager.updateSipAndMessagingAccount()
                    Logger2.crashlytics().setCustomKey("jmcRtuLogin", username)
                    uiScope.launch { listener.onSignInSuccess() }
                    Intent("com.switchray.rtuclient.rtu_event_action").apply {
                        // Event type 3076 is sent by both the connected and reused outcomes; a
                        // replaced terminal sends 3082 instead.
                        putExtra("extras_event_type", 3076)
                        delegationManager.dispatch(this)
                    }
                    dismissAppNotifications()
                    registrationInProgress = false
                }

                override fun onNoTerminal() {
                    // When there is no terminal, the result is reported as an expired session, and
                    // notification and DND syncing are not started.
                    uiScope.launch { listener.onSessionExpired() }
                    registrationInProgress = false
                }

                override fun onError(t: Throwable) {
                    Logger2.error("[SignInUseCase]", "?? $t")
                    handleError(t, listener)
                    registrationInProgress = false
                }

                override fun onReplaceTerminal() {
                    uiScope.launch { listener.onSignInSuccess() }
                    Intent("com.switchray.rtuclient.rtu_event_action").apply {
                        putExtra("extras_event_type", 3082)
                        delegationManager.dispatch(this)
                    }
                    dismissAppNotifications()
                    registrationInProgress = false
                }

                override fun onSelectTerminal() {
                    // Selecting a terminal reports onCompleted rather than onSignInSuccess and
                    // sends no event intent.
                    uiScope.launch { listener.onCompleted() }
                    dismissAppNotifications()
                    registrationInProgress = false
                }

                override fun onTerminalReused(oldName: String) {
                    registrationManager.updateSipAndMessagingAccount()
                    uiScope.launch { listener.onSignInSuccess() }
                    Intent("com.switchray.rtuclient.rtu_event_action").apply {
                        putExtra("extras_event_type", 3081)
                        // The reused outcome sends two intents in order: 3081 carrying the
                        // previous terminal name, then the same 3076 that a plain connection
                        // sends.
                        putExtra("EXTRA_OLD_TERMINAL_NAME", oldName)
                        delegationManager.dispatch(this)
                    }
                    Intent("com.switchray.rtuclient.rtu_event_action").apply {
                        putExtra("extras_event_type", 3076)
                        delegationManager.dispatch(this)
                    }
                    dismissAppNotifications()
                    registrationInProgress = false
                }
            })
        }
    }
}
