/*
 * Forwards account requests to an Api set through setApi. While no Api is set, each method returns
 * a request that fails with a NetworkException of code -1 and never calls the server, so callers
 * need no null check.
 */
package app.account2

import api.Api
import api.ApiRequest
import api.AuthToken
import app.model.ServiceGroup
import app.network.NetworkException

class AccountGateway {
    private var api: Api? = null

    fun changePassword(currentPassword: String, newPassword: String): ApiRequest<ServiceGroup> {
        return api?.changePassword(currentPassword, newPassword) ?: unavailableApi()
    }

    suspend fun changePasswordSuspending(currentPassword: String?, newPassword: String?): ApiRequest<AuthToken> {
        return api?.authenticate(currentPassword, newPassword) ?: unavailableApi()
    }

    fun refreshSession(refreshToken: String): ApiRequest<AuthToken> {
        return api?.refreshToken(refreshToken) ?: unavailableApi()
    }

    fun setApi(api: Api?) {
        this.api = api
    }

    private fun <T> unavailableApi(): ApiRequest<T> = UnavailableApiResult()

    /**
     * Fails the same way on both paths: execute throws on the calling thread, while enqueue
     * reports the error through the listener's onFailure.
     */
    private class UnavailableApiResult<T> : ApiRequest<T>() {
        override fun execute(): T {
            throw NetworkException(-1, "Api not created")
        }

        override fun enqueue(listener: Listener) {
            listener.onFailure(NetworkException(-1, "Api not created"))
        }
    }
}
