/*
 * Implements the call-log repository over a local call store, default shared preferences and the
 * event database. Most members hand straight off to the store. Drafts, viewed call-log ids and the
 * voicemail count live in preferences under fixed keys. The inner loader runs on its own thread:
 * it reads call groups and message events, publishes them to the outer calls and messages fields,
 * looks up contact details, merges entries for the same peer and hands back one time-sorted list.
 * loadHistoryAsync matches against those published fields, so it finds nothing until a loader has
 * filled them.
 */
package app.calls

import android.content.Context
import android.database.Cursor
import androidx.preference.PreferenceManager
import app.account2.ImLoginResolver
import app.call2.CallGroup
import app.db.CallLogDbHelper
import app.db.CallsDeletedListener
import app.imageloader.Logger2
import app.model.ContactOperations
import app.model.RtuServerMissedCall
import app.sip2.Session
import app.styleable.Completion
import app.styleable.ResultCallback
import org.bralelix.rtu.im.core.Contact
import org.bralelix.rtu.im.db.EventDatabase
import ru.bralelix.rtuclient.App
import java.util.concurrent.CountDownLatch

class CallsAndMessagesManager
constructor(private val context: Context, private val imLoginGateway: ImLoginResolver) :
        CallLogRepository {

    private val callsStore: CallLogDbHelper = CallLogDbHelper(context)

    // Lists published by the most recent loader run; both are null until a loader has passed its
    // load steps, and the match methods read them.
    private var messages: List<CallGroup>?
    private var calls: List<CallGroup>?

    private fun addIfMatches(list: MutableList<CallGroup>, listItemPeerKey: String, callLogEntry: CallGroup, logEntry: CallGroup) {
        val callNumber = callLogEntry.number
        val callRemoteUserName = logEntry.proxy
        val callSipUser = logEntry.sipUser
        val callItemNumber = logEntry.number

        val match = listItemPeerKey == callRemoteUserName ||
                listItemPeerKey == callSipUser ||
                callNumber != null && callNumber == callItemNumber

        if (match) {
            list.add(callLogEntry)
        }
    }

    // Checks every history entry against every published call, so the cost is the product of both
    // sizes. The published call is the one added to the result, keyed by its own proxy. One call
    // can be added once per history entry it matches. A published call with a null proxy throws.
    private fun matchCalls(list: List<CallGroup>): List<CallGroup> {
        val result = ArrayList<CallGroup>()

        val calls = this.calls
        if (calls != null) {
            val callsCopy = calls.toList()
            list.forEach { callLogEntry ->
                callsCopy.forEach { logEntry ->
                    val listItemPeerKey = logEntry.proxy!!
                    addIfMatches(result, listItemPeerKey, logEntry, callLogEntry)
                }
            }
        }
        return result
    }

    // Works like matchCalls, but keys each published message by its sipUser, which must not be
    // null. A message matches a history entry when its sipUser equals that entry's proxy or
    // sipUser, or when their numbers are equal and not null.
    private fun matchMessages(list: List<CallGroup>): List<CallGroup> {
        val result = ArrayList<CallGroup>()
        val messages = this.messages
        if (messages != null) {
            val messagesCopy = messages.toList()

            list.forEach { callLogEntry ->
                messagesCopy.forEach { logEntry ->
                    val listItemPeerKey = logEntry.sipUser!!
                    addIfMatches(result, listItemPeerKey, logEntry, callLogEntry)
                }
            }
        }
        return result
    }

    // Runs on a new thread. It deletes the published calls and chats that match the given history,
    // then notifies the store and calls onReady on that thread, not the caller's.
    override fun loadHistoryAsync(history: List<CallGroup>, onReady: () -> Unit) {
        Thread(Runnable {
            // The latch lets the chat deletions below run while the store call is pending;
            // notifyChanged() and onReady wait until its callback fires.
            val latch = CountDownLatch(1)
            val matchedCalls = matchCalls(history)

            // Only this callback releases the latch that is awaited below.
            callsStore.deleteCalls(matchedCalls) { latch.countDown() }

            // A ClassCastException here ends the thread before notifyChanged or onReady runs.
            val app = context.applicationContext as App
            val messaging = app.messaging

            // With no messaging service, no chat history is deleted and only the calls are
            // processed.
            messaging?.let {
                val matchedMessages = matchMessages(history)
                matchedMessages.forEach { item ->
                    if (imLoginGateway.isSipAddress(item.sipUri)) {
                        messaging.deleteChat(Contact(item.sipUri))
                    } else {
                        messaging.deleteChat(Contact(item.sipUri, Contact.ContactType.sms))
                    }
                }
            }
            latch.await()

            callsStore.notifyChanged()
            onReady()
        }).start()
    }

    override val historyState: String
        get() = callsStore.historyState

    // The key is a fixed prefix followed by the number, which getDraft and deleteDraft rebuild the
    // same way. commit writes synchronously on the calling thread, and a failure is only logged.
    override fun saveDraft(text: String, number: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val ed = prefs.edit()
        ed.putString("history_draft$number", text)
        if (!ed.commit()) {
            Logger2.e("Failed to saveDraftByNumber!")
        }
    }

    override fun addNewCall(newCall: Session) {
        callsStore.saveCall(newCall)
    }

    override fun containsCalls(sessions: List<Session>?): Boolean {
        return callsStore.containsCalls(sessions)
    }

    override fun updateCalls(calls: List<Session>, listener: ResultCallback) {
        callsStore.updateCalls(calls, listener)
    }

    override fun removeCallLogs(logsToRemove: List<CallGroup>, listener: CallsDeletedListener) {
        callsStore.deleteCalls(logsToRemove, listener)
    }

    override fun registerListener(latestCalls: Completion?) {
        callsStore.setChangeListener(latestCalls)
    }

    @Suppress("unused")
    override fun clearContactHistory(contactName: String) {
        callsStore.deleteContactCalls(contactName)
    }

    override fun clearCallLog() {
        callsStore.resetDatabase()
    }

    // The constructor starts the thread at once, so there is no separate start call. Both
    // callbacks run on the loader thread, and cancel can only interrupt that thread.
    inner class MessagesLoader
    /**
     * Creates a separate thread for loading recent calls and messages
     */
    (private val context: Context,
     private val onReady: (List<CallGroup>, Boolean) -> Unit,
     private val onFinished: (() -> Unit)?) : CallLogRepository.MessagesLoader {
        // These lists belong to one run. calls and messages are published to the outer class, and
        // allItems collects the merged result that is handed to onReady.
        private val loaderThread: Thread
        private val allItems: ArrayList<CallGroup>
        private val calls: ArrayList<CallGroup>
        private val messages: ArrayList<CallGroup>

        // Starts false and turns true only when the thread begins running, so a read taken right
        // after construction can still see false.
        override var loading = false
        // Only ever set to true, by applyViewedState and the merge, and then reported to onReady.
        private var hasUnread = false

        init {
            
            allItems = ArrayList()
            calls = ArrayList()
            messages = ArrayList()

            loaderThread = Thread(Runnable {
                loading = true
                Logger2.p("Trying to update messages, thread " + Thread.currentThread().id + " started")

                loadCalls()
                // The lists are published before the interrupt check, so even a cancelled run
                // leaves them in place for loadHistoryAsync.
                this@CallsAndMessagesManager.calls = calls

                loadMessages()
                this@CallsAndMessagesManager.messages = messages

                // Thread.interrupted clears the flag. The helpers set it again after their own
                // checks, so this check still sees an interrupt they caught. On interruption
                // onFinished runs instead of onReady, and the successful path never calls
                // onFinished.
                if (Thread.interrupted()) {
                    Logger2.p("Thread " + Thread.currentThread().id + " can't update messages, it was interrupted (1)")
                    loading = false
                    onFinished?.invoke()
                    return@Runnable
                }

                // Contact lookups must come before the merge, because the merge compares the
                // number fields that loadContactInfo overwrites.
                fillContactDetails()
                allItems.addAll(calls)
                applyViewedState(calls)

                allItems.addAll(messages)
                // The merge removes dropped items from allItems, so both lists must already be
                // added to it.
                mergeCallsAndMessages()

                allItems.sortWith(CallGroup.TIME_ORDER)

                if (Thread.interrupted()) {
                    Logger2.p("Thread " + Thread.currentThread().id + " can't update messages, it was interrupted (2)")
                    loading = false
                    onFinished?.invoke()
                    return@Runnable
                }
                // onReady receives the live allItems list, on the loader thread.
                onReady.invoke(allItems, hasUnread)
                Logger2.p("Successfully updated messages, thread " + Thread.currentThread().id + " finished")
                loading = false
            })
            loaderThread.start()
        }

        // Counts the rows for this remote id that are new, incoming and not deleted, passing 1, 1
        // and 0 as string arguments. Only the cursor's count is used.
        private fun countNewIncoming(remoteId: String): Int {
            val eventIdColumn = "event_id"
            val remoteIdColumn = "remote_id"
            
            val cursor = EventDatabase.query(context, arrayOf(eventIdColumn, remoteIdColumn), "$remoteIdColumn =? AND is_new =? AND incoming =? AND deleted =?", arrayOf(remoteId, "1", "1", "0"), null)

            cursor.use {
                it.moveToFirst()
                return it.count
            }
        }

        // Calls are looked up by proxy and messages by sipUser. On an interrupt the method stops
        // early and sets the flag again for the caller's check.
        private fun fillContactDetails() {
            calls.forEach {
                if (Thread.interrupted()) {
                    Thread.currentThread().interrupt()
                    return
                }
                loadContactInfo(it, it.proxy)
            }

            messages.forEach {
                if (Thread.interrupted()) {
                    Thread.currentThread().interrupt()
                    return
                }
                loadContactInfo(it, it.sipUser)
            }
        }

        private fun loadCalls() {
            if (Thread.interrupted()) {
                Thread.currentThread().interrupt()
                return
            }
            calls.clear()
            calls.addAll(ArrayList(callsStore.callGroups))
        }

        // Builds one CallGroup for each row of the event table, queried with no selection. Any
        // exception is logged, and messages keeps the rows read before it.
        private fun loadMessages() {
            if (Thread.interrupted()) {
                Logger2.p("Can't obtain messages for list: thread " + Thread.currentThread().id + " was interrupted (1)")
                Thread.currentThread().interrupt()
                return
            }
            messages.clear()
            try {
                val messagesCursor: Cursor = EventDatabase.query(context, emptyArray(), null, null, null)

                messagesCursor.use {
                    it.moveToFirst()
                    while (!it.isAfterLast) {
                        val item = CallGroup()
                        item.isAggregated = false
                        item.notes = it.getString(it.getColumnIndex("message_text"))

                        val isNew = it.getInt(it.getColumnIndex("is_new"))
                        // The item is secure only when the row is new, incoming and not deleted.
                        item.setSecure(isNew == 1 &&
                                it.getInt(it.getColumnIndex("incoming")) == 1 &&
                                it.getInt(it.getColumnIndex("deleted")) == 0)

                        item.sipUri = it.getString(it.getColumnIndex("remote_id"))
                        // Each row that passes this check runs one extra query to count its unread
                        // events.
                        if (item.isRegistered)
                            item.setMissedCount(countNewIncoming(item.sipUri))

                        item.setStartTime(it.getLong(it.getColumnIndex("event_time")))

                        // The incoming flag in that column, read as an int, also sets the call
                        // type.
                        item.setCallType(it.getInt(it.getColumnIndex("incoming")))
                        // This is checked once per row before the item is added, so an interrupted
                        // read keeps the items added before it.
                        if (Thread.interrupted()) {
                            Logger2.p("Can't obtain messages for list: thread " + Thread.currentThread().id + " was interrupted (2)")
                            Thread.currentThread().interrupt()
                            return
                        }
                        messages.add(item)
                        it.moveToNext()
                    }
                }
            } catch (e: Exception) {
                Logger2.j("Exception while obtaining messages", e)
            }
        }

        // Runs three separate lookups on the loader thread. The number field is replaced with the
        // contact lookup key, which the merge then compares.
        private fun loadContactInfo(currentItem: CallGroup, itemDisplayText: String) {
            currentItem.number = ContactOperations.findLookupKey(context, itemDisplayText)
            currentItem.photoUri = ContactOperations.findPhotoUri(context, itemDisplayText)
            currentItem.label = ContactOperations.findDisplayName(context, itemDisplayText)
        }

        private fun mergeCallsAndMessages() {
            // Dropped items are only collected here and taken out of allItems at the end. The
            // calls and messages lists themselves keep every item.
            val toRemove = ArrayList<CallGroup>()
            if (Thread.interrupted()) {
                Logger2.p("Can't merge messages and calls: thread was interrupted (1)")
                Thread.currentThread().interrupt()
                return
            }

            // Each matching pair is reduced to the newer item, which takes the combined callCount
            // as missedCount; on equal latestTime the current item is dropped. E.g. a call at time
            // 200 with count 2 and a message at 100 with count 1: the call stays with missedCount
            // 3. A dropped item is merged no further, so its count is added only once.
            calls.forEach { it.setMissedCount(0) }
            for (i in 0 until calls.size) {
                val currentCallItem = calls.get(i)

                // A call with no group key is dropped and is not merged with anything.
                if (currentCallItem.groupKey == null) {
                    toRemove.add(currentCallItem)
                } else {
                    messages.forEach { msgItem ->
                        val itemCallCount = msgItem.callCount + currentCallItem.callCount
                        // A message pairs with a call when both have the same non-null number, or
                        // when the message's displayText equals the call's server.
                        if (currentCallItem !in toRemove && msgItem !in toRemove &&
                                ((msgItem.number != null && msgItem.number == currentCallItem.number) ||
                                msgItem.displayText == currentCallItem.server)) {
                            if (currentCallItem.timeout > msgItem.timeout) {
                                currentCallItem.setMissedCount(itemCallCount)
                                toRemove.add(msgItem)
                            } else {
                                msgItem.setMissedCount(itemCallCount)
                                toRemove.add(currentCallItem)
                            }
                        }

                        if (itemCallCount > 0) {
                            hasUnread = true
                        }
                    }
                }

                // Each call is also compared with every later call. Because && binds tighter than
                // ||, an equal server alone is a match even when the numbers are null.
                for (k in i + 1 until calls.size) {
                    val nextItem = calls[k]

                    if (currentCallItem !in toRemove && nextItem != currentCallItem &&
                            (nextItem.number != null &&
                                    nextItem.number == currentCallItem.number || nextItem.server == currentCallItem.server)) {
                        if (currentCallItem.timeout > nextItem.timeout) {
                            currentCallItem.setMissedCount(nextItem.callCount + currentCallItem.callCount)
                            toRemove.add(nextItem)
                        } else {
                            nextItem.setMissedCount(nextItem.callCount + currentCallItem.callCount)
                            toRemove.add(currentCallItem)
                        }
                    }
                }
            }

            if (Thread.interrupted()) {
                Logger2.p("Can't merge messages and calls: thread was interrupted (2)")
                Thread.currentThread().interrupt()
                return
            }

            // With fewer than two messages this range is empty. Message pairs are not checked
            // against toRemove, and any pair with a positive combined count raises hasUnread.
            for (i in 0 until messages.size - 1) {
                val msgLogItem = messages[i]
                for (j in i + 1 until messages.size) {
                    val nextItem = messages[j]
                    if (nextItem.number != null &&
                            nextItem.number == msgLogItem.number || nextItem.displayText == msgLogItem.displayText) {
                        if (msgLogItem.timeout > nextItem.timeout) {
                            msgLogItem.setMissedCount(nextItem.callCount + msgLogItem.callCount)
                            toRemove.add(nextItem)
                        } else {
                            nextItem.setMissedCount(nextItem.callCount + msgLogItem.callCount)
                            toRemove.add(msgLogItem)
                        }
                    }
                    if ((nextItem.callCount + msgLogItem.callCount) > 0) {
                        hasUnread = true
                    }
                }
            }

            // Removal uses equals, so an item equal to a dropped one is removed as well.
            allItems.removeAll(toRemove)
        }

        // Reads the ids saved by storeViewedCallLogs. When none are stored, nothing is marked
        // active, and this method does not raise hasUnread even for aggregated entries that have
        // counts.
        private fun applyViewedState(list: List<CallGroup>) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val viewedLogs = prefs.getStringSet("calllogs", HashSet<String>())

            if (viewedLogs != null && !viewedLogs.isEmpty()) {
                list.forEach {
                    if (it.isAggregated && viewedLogs.contains(it.username)) {
                        it.setActive(true)
                    } else if (it.isAggregated && it.callCount > 0) {
                        hasUnread = true
                    }
                }
            }
        }

        // Only interrupts the thread, which notices at its next check; a run already past its last
        // check still calls onReady.
        override fun cancel() {
            if (loaderThread.isAlive) {
                loaderThread.interrupt()
                Logger2.p("Interrupt CallsAndMessagesLoader thread " + loaderThread.id)
            }
        }
    }

    // Only enabled sessions are changed. For each one, is_new_entry becomes 0 where call_id equals
    // its username, and onReady runs once per store callback, so it never runs when no session is
    // enabled. A thrown exception is logged and the loop goes on.
    override fun markNewCallsViewed(calls: List<Session>, onReady: (Boolean) -> Unit) {
        calls.forEach {
            if (it.isEnabled) {
                it.setSecure(false)
                try {
                    callsStore.updateIntWhere("is_new_entry", "call_id", it.username, 0) { success -> onReady.invoke(success) }
                } catch (e: Exception) {
                    Logger2.j("Recovered exception while marking call log entry as viewed: ", e)
                }
            }
        }
    }

    override val missedEvents: List<CallGroup>
        get() {
            return callsStore.missedCallGroups
        }

    override fun createLoader(
        onReady: (List<CallGroup>, Boolean) -> Unit,
        onFinished: (() -> Unit)?
    ): CallLogRepository.MessagesLoader {
        return MessagesLoader(context, onReady, onFinished)
    }

    override val callLogs: List<CallGroup>
        get() {
            return callsStore.callGroups
        }

    override val missedCallCount: Int
        get() {
            return callsStore.missedCallCount
        }

    // Has the same effect as clearCallLog, since both reset the whole store.
    override fun clearHistory() {
        callsStore.resetDatabase()
    }

    override val newCallCount: Int
        get() {
            return callsStore.newCallCount
        }

    override fun getDraft(number: String): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // orEmpty turns a missing draft into an empty result instead of null.
        return prefs.getString("history_draft$number", "").orEmpty()
    }

    /**
     * Adds the given calls to the set of viewed call logs kept in the default preferences
     */
    override fun storeViewedCallLogs(viewedCallLog: List<Session>) {
        // The stored set is copied into a new set because the instance returned by getStringSet
        // must not be modified. Ids are only added; nothing in this class removes them.
        val tempSet = HashSet<String>()
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val storedLogs = prefs.getStringSet("calllogs", HashSet<String>())
        if (storedLogs != null) {
            tempSet.addAll(storedLogs)
        }
        val list = ArrayList<String>(viewedCallLog.size)
        viewedCallLog.forEach {
            list.add(it.username)
        }
        tempSet.addAll(list)
        val ed = prefs.edit()
        ed.putStringSet("calllogs", tempSet)
        if (!ed.commit()) {
            Logger2.e("Failed to storeViewedCallLogs!")
        }
    }

    override fun deleteDraft(number: String) {
        val ed = PreferenceManager.getDefaultSharedPreferences(context).edit()
        // Removes the key written by saveDraft.
        ed.remove("history_draft$number")
        if (!ed.commit()) {
            Logger2.e("Failed to saveDraftByNumber!")
        }
    }

    override fun getLastNumber(): String {
        return callsStore.lastNumber
    }

    override fun clearMissedEvents() {
        callsStore.clearMissedEvents()
    }

    override fun createMissedCall(missedCall: RtuServerMissedCall): Session? {
        return callsStore.createCallEntry(missedCall)
    }

    override var voicemailCount: Int
        get() = PreferenceManager.getDefaultSharedPreferences(context).getInt("voicemail_unheard", 0)
        set(count) {
            // The setter uses apply, which writes in the background and reports no failure, unlike
            // the commit used for drafts.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("voicemail_unheard", count).apply()
        }

    override fun clearVoicemail(completion: Completion?) {
        voicemailCount = 0
        // Resets the stored count, then calls the completion synchronously on the caller's thread.
        completion?.onComplete()
    }

    init {
        // Both published lists start empty as null, so matching finds nothing until a loader has
        // run.
        calls = null
        messages = null
    }
}
