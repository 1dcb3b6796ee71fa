package app.account2

import api.Api
import api.ApiRequest
import app.network.NetworkException

class AccountGateway {
    private var api: Api? = null

    fun changePassword(currentPassword: String, newPassword: String): ApiRequest {
        return api?.sendCommand(currentPassword, newPassword) ?: unavailableApi()
    }

    suspend fun changePasswordSuspending(currentPassword: String?, newPassword: String?): ApiRequest {
        return api?.authenticate(currentPassword, newPassword) ?: unavailableApi()
    }

    fun refreshSession(refreshToken: String): ApiRequest {
        return api?.removeById(refreshToken) ?: unavailableApi()
    }

    /**
     * Passing null is allowed and makes every call return a failing request again.
     */
    fun setApi(api: Api?) {
        this.api = api
    }

    /**
     * With no Api set, calls still return a request. It fails only when run: execute throws, and
     * enqueue reports the error to the listener's onFailure.
     */
    private fun unavailableApi(): ApiRequest = UnavailableApiResult()

    private class UnavailableApiResult : ApiRequest() {
        override fun execute(): Any? {
            throw NetworkException(message = "Api not created")
        }

        override fun enqueue(listener: Listener) {
            listener.onFailure(NetworkException(message = "Api not created"))
        }
    }
}
