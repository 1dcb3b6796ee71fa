/*
 * Turns do-not-disturb on or off through a remote service in a background coroutine, then records
 * the result locally and tells listeners. It fetches the current settings and edits them only when
 * they are available. On success it stores the new state, broadcasts event 1070 with the flag and
 * calls onSuccess. Every failure path instead goes through reportFailure.
 */
package donotdisturb

import android.content.Intent
import app.network.ApiException
import events.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.account2.ContactInfoApi
import app.imageloader.Logger2
import settings.SettingsRepository

class DoNotDisturbController(
    private val callForwardingGateway: ContactInfoApi,
    private val settingsRepository: SettingsRepository,
    private val eventManager: EventBus
) {
    /**
     * Both scopes share this one Job, so cancelling it would stop background work and pending
     * callbacks together.
     */
    private val job = Job()
    private val mainScope = CoroutineScope(job + Dispatchers.Main)
    private val backgroundScope = CoroutineScope(job + Dispatchers.IO)

    fun setDoNotDisturb(enabled: Boolean, callback: DndCallback?) {
        backgroundScope.launch {

            try {

                val settings = callForwardingGateway.getDoNotDisturbSettings().execute()

                if (settings.isAvailable) {

                    // The edit needs the guid from the fetched settings, so the fetch must come
                    // first.
                    val success = callForwardingGateway.editDoNotDisturb(enabled, settings.guid).execute()

                    if (success) {
                        settingsRepository.setDndEnabled(enabled)
                        eventManager.sendEvent(1070, Intent().apply {
                            putExtra("EXTRA_IS_DO_NOT_DISTURB_ENABLED", enabled)
                        })
                        // Callbacks always run on Dispatchers.Main, never on the IO thread.
                        mainScope.launch { callback?.onSuccess() }
                    } else {
                        reportFailure("edit false", callback)
                    }
                } else {
                    // The requested state is still passed to the repository even though the edit
                    // is reported as failed.
                    settingsRepository.markUnavailable(enabled)
                    reportFailure("not available", callback)
                }
            } catch (e: ApiException) {
                // Only ApiException is caught here; any other exception leaves the coroutine
                // unhandled by this block.
                reportFailure(e.toString(), callback)
            }
        }
    }

    /**
     * Logs the message and posts onFailure on the main thread; with a null callback only the log
     * happens.
     */
    private fun reportFailure(message: String, callback: DndCallback?) {
        Logger2.debug("EditDNDSetting: ", message)
        mainScope.launch { callback?.onFailure() }
    }

    interface DndCallback {
        fun onSuccess()
        fun onFailure()
    }
}
