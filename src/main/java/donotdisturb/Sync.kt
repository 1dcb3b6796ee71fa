/*
 * One request per start call reads the server's DND settings on the IO dispatcher. When the server
 * reports them as available, the enabled flag is saved and broadcast. The outcome then goes to a
 * listener on the main dispatcher. Both scopes share one Job.
 */
package donotdisturb

import android.content.Intent
import app.account2.ContactInfoApi
import app.imageloader.Logger2
import app.network.ApiException
import events.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import settings.SettingsRepository

/**
 * Brings the local Do Not Disturb state in line with the server's DND settings: the state is
 * stored, the notifications hear of it (event 1070), and the status listener is told on the main
 * thread. Started at boot and when the app starts; the settings screen listens while it shows.
 */
class Sync(
    private val callForwardingGateway: ContactInfoApi,
    private val settingsRepository: SettingsRepository,
    private val eventManager: EventBus
) {
    private val job = Job()
    private val mainScope = CoroutineScope(job + Dispatchers.Main)
    private val backgroundScope = CoroutineScope(job + Dispatchers.IO)

    /**
     * Written by setStatusListener on whatever thread calls it and read on the main dispatcher;
     * Volatile makes the latest value visible there.
     */
    @Volatile
    private var statusListener: StatusListener? = null

    fun setStatusListener(listener: StatusListener?) {
        statusListener = listener
    }

    /** The given listener hears of this run instead of the one set with setStatusListener. */
    @JvmOverloads
    fun start(listener: StatusListener? = null) {
        backgroundScope.launch {
            val success = try {
                // execute() blocks, which is why this runs in the IO scope.
                val settings = callForwardingGateway.getDoNotDisturbSettings().execute()
                if (settings.isAvailable) {
                    settingsRepository.setDndEnabled(settings.isEnabled)
                    eventManager.sendEvent(1070, Intent().apply {
                        putExtra("EXTRA_IS_DO_NOT_DISTURB_ENABLED", settings.isEnabled)
                    })
                }
                // Not available counts as a failure even though no exception was thrown, and it
                // leaves the stored DND state and the notifications untouched.
                settings.isAvailable
            } catch (e: ApiException) {
                Logger2.debug("SyncDNDSetting: ", e.toString())
                false
            }
            mainScope.launch {
                // The listener is chosen when the result is delivered, so a listener set or
                // cleared while the request was running is the one that counts; with neither, the
                // result is dropped.
                val target = listener ?: statusListener
                if (success) target?.onSuccess() else target?.onFailure()
            }
        }
    }

    interface StatusListener {
        fun onSuccess()
        fun onFailure()
    }
}
