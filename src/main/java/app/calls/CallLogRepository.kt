/*
 * Defines the store behind the history tab. It groups calls by number, takes finished calls one at
 * a time, and keeps the missed and new counts with their viewed marks, per-number chat drafts, the
 * voicemail count and a background loader. Most results come back through callbacks; counts and
 * lists are read as properties.
 */
package app.calls

import app.call2.CallGroup
import app.db.CallsDeletedListener
import app.model.RtuServerMissedCall
import app.sip2.Session
import app.styleable.Completion
import app.styleable.ResultCallback

/**
 * The call log together with the chat history: one list of call groups (one per number) for the
 * history tab, the missed and new counts, the viewed marks and the chat drafts.
 */
interface CallLogRepository {
    /**
     * The caller hands in the list; onReady only signals completion and carries no data.
     */
    fun loadHistoryAsync(history: List<CallGroup>, onReady: () -> Unit)

    val historyState: String

    fun saveDraft(text: String, number: String)

    /** Stores a finished call. */
    fun addNewCall(newCall: Session)

    /**
     * Takes a nullable list, so callers may pass null without checking.
     */
    fun containsCalls(sessions: List<Session>?): Boolean

    fun updateCalls(calls: List<Session>, listener: ResultCallback)

    fun removeCallLogs(logsToRemove: List<CallGroup>, listener: CallsDeletedListener)

    /** The listener is told whenever the call log changes; null removes it. */
    fun registerListener(latestCalls: Completion?)

    fun clearContactHistory(contactName: String)

    fun clearCallLog()

    /**
     * The Boolean passed to onReady is the only result, since the method returns nothing.
     */
    fun markNewCallsViewed(calls: List<Session>, onReady: (Boolean) -> Unit)

    val missedEvents: List<CallGroup>

    /** Starts loading calls and messages on a thread of its own; onReady gets them newest first. */
    fun createLoader(onReady: (List<CallGroup>, Boolean) -> Unit, onFinished: (() -> Unit)? = null): MessagesLoader

    val callLogs: List<CallGroup>

    val missedCallCount: Int

    fun clearHistory()

    val newCallCount: Int

    fun getDraft(number: String): String

    fun storeViewedCallLogs(viewedCallLog: List<Session>)

    fun deleteDraft(number: String)

    /** The number of the newest call, "" when the log is empty. */
    fun getLastNumber(): String

    /** Marks every missed call as seen. */
    fun clearMissedEvents()

    /** A missed call of the server as a new missed call of the log (not stored yet); null without an account. */
    fun createMissedCall(missedCall: RtuServerMissedCall): Session?

    /** The unheard voicemail messages the voicemail notification counts. */
    var voicemailCount: Int

    /** Forgets the unheard voicemail; the completion is told after. */
    fun clearVoicemail(completion: Completion?)

    /**
     * The handle that createLoader returns, with a read-only loading flag and cancel(). Java
     * callers of createLoader must pass onFinished themselves, because the null default exists
     * only for Kotlin callers.
     */
    interface MessagesLoader {
        val loading: Boolean

        fun cancel()
    }
}
