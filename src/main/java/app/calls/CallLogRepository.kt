package app.calls

import app.sip2.Session

/** The call log as the call core and the dialer use it. */
interface CallLogRepository {
    /** Stores a finished call. */
    fun addNewCall(newCall: Session)

    /** The number of the newest call, "" when the log is empty. */
    fun getLastNumber(): String

    /** Marks every missed call as seen. */
    fun clearMissedEvents()
}
