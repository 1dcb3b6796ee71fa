/*
 * Runs the blocking password request on the IO dispatcher, then hands each outcome to the main
 * dispatcher through a second scope. Both scopes share one Job, so cancelling it would stop
 * pending requests and callbacks together. Nothing in this class cancels it.
 */
package app.signin

import app.account2.AccountGateway
import app.imageloader.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import network.ApiError500Exception
import network.ApiError501Exception

/**
 * Changes the signed-in user's password on the server. The server answers 500 when the new
 * password is already in use and 501 when it is too easy; any other failure is internal. The
 * callback always runs on the main thread.
 */
class ChangePasswordUseCase(private val authGateway: AccountGateway) {
    private val job = Job()
    private val uiScope = CoroutineScope(job + Dispatchers.Main)
    private val ioScope = CoroutineScope(job + Dispatchers.IO)

    interface ChangePasswordCallback {
        fun onPasswordInUse()
        fun onPasswordChanged()
        fun onPasswordTooEasy()
        fun onInternalError()
    }

    fun changePassword(currentPassword: String, newPassword: String, callback: ChangePasswordCallback) {
        ioScope.launch {
            try {
                // A 500 or a 501 reaches its own branch because those catches come before the
                // general Exception one; any other exception, including one from execute, is
                // logged and ends in onInternalError.
                authGateway.changePassword(currentPassword, newPassword).execute()
                uiScope.launch { callback.onPasswordChanged() }
            } catch (e: ApiError500Exception) {
                uiScope.launch { callback.onPasswordInUse() }
            } catch (e: ApiError501Exception) {
                uiScope.launch { callback.onPasswordTooEasy() }
            } catch (e: Exception) {
                Logger2.error("ChangePasswordUseCase", "password not changed", e)
                uiScope.launch { callback.onInternalError() }
            }
        }
    }
}
