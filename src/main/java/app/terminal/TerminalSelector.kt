/*
 * Selects a terminal on an IO coroutine: it reads the terminal list, updates the chosen terminal,
 * then reads the list again so it can use the updated entry. It then dispatches event intents
 * through the EventBus, saves a SelectedTerminal and refreshes SIP and messaging registration.
 * Both scopes share one SupervisorJob, so one failed launch does not cancel the others.
 */
package app.terminal

import app.callforward.TerminalRegistrar
import android.content.Intent
import app.network.ApiException
import app.logging.LogTag
import app.model.Account2
import app.model.SelectedTerminal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import events.EventBus
import app.account2.TerminalStorage
import app.account2.TerminalsGateway
import app.imageloader.Logger2

class TerminalSelector (private val delegationManager: EventBus,
                        private val selectedTerminalGateway: TerminalStorage,
                        private val terminalsGateway: TerminalsGateway,
                        private val registrationManager: TerminalRegistrar
) {

    private val job = SupervisorJob()
    private val uiScope = CoroutineScope(job + Dispatchers.Main) // the [Main] CoroutineDispatcher will run tasks on the UI/Main thread.
    private val backgroundScope = CoroutineScope(job + Dispatchers.IO) // the [IO] CoroutineDispatcher will run tasks on a background thread.
    /**
     * Every callback is posted through uiScope, so it runs on the main thread.
     */
    interface SelectionListener {
        fun onSuccess(terminalId: String)
        fun onFailure()
    }

    fun selectTerminal(terminalId: String, listener: SelectionListener) {
        backgroundScope.launch(Dispatchers.IO) {
            try {
                val rtuTerminals =
                    terminalsGateway.getTerminals().execute()
                // This is read from the list before the update. It is true only for exactly one
                // non-null terminal with availableTerminalsCount 0; for example, one terminal and
                // a count of 1 gives false.
                val isMyreacheabilities = rtuTerminals.terminals.size == 1 && rtuTerminals.availableTerminalsCount == 0 && rtuTerminals.terminals.values.firstOrNull() != null
                // The old terminal's description goes out with event 3081, or an empty string when
                // the description is null.
                val oldTerminal =  rtuTerminals.terminals.values.firstOrNull() as Account2?
                val oldTerminalName =   oldTerminal?.description
                // If terminalId is not in the list, a null description is sent.
                terminalsGateway.updateTerminal(terminalId, (rtuTerminals.terminals[terminalId] as Account2?)?.description).execute()
                val newTerminalId = terminalId
                val newTerminalObj = (terminalsGateway.getTerminals().execute()).terminals[newTerminalId] as Account2?
                if (newTerminalObj == null) {
                    uiScope.launch {  listener.onFailure() }
                    return@launch
                }
                // Events go out in this order: 3073, then 3081 only when isMyreacheabilities is
                // true, then 3076.
                var intentTerminalBusy = Intent("com.switchray.rtuclient.rtu_event_action").apply {putExtra("extras_event_type", 3073)}
                delegationManager.dispatch(intentTerminalBusy)

                if (isMyreacheabilities){
                    delegationManager.dispatch(Intent("com.switchray.rtuclient.rtu_event_action").apply {putExtra("extras_event_type", 3081); putExtra("EXTRA_OLD_TERMINAL_NAME", oldTerminalName?:"")})
                }
                delegationManager.dispatch(Intent("com.switchray.rtuclient.rtu_event_action").apply {putExtra("extras_event_type", 3076)})
                val selectedTerminal = SelectedTerminal(
                    newTerminalObj.id,
                    newTerminalObj.user,
                    newTerminalObj.password,
                    newTerminalObj.hasVideoCodecs(),
                    newTerminalObj.description
                )
                // The terminal is saved before onSuccess is posted and before the registration
                // update runs.
                selectedTerminalGateway.saveTerminal(selectedTerminal)
                uiScope.launch {  listener.onSuccess(terminalId)}
                registrationManager.updateSipAndMessagingAccount()
            } catch (e: ApiException) {
                Logger2.error(LogTag.of(this), "Error:", e)
                uiScope.launch {  listener.onFailure()}
            }
        }
    }
}
