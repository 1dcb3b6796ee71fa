/*
 * Feeds server and call-core results into CallLogRepository, which the notifications read. Missed
 * calls from the server are turned into call log sessions and saved together. Voicemails only
 * update a counter. Refreshing the missed-call notification goes through
 * MissedCallsNotificationWorker, whose flag is the inverse of fromServer.
 */
package notifications;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.calls.CallLogRepository;
import app.model.RtuServerMissedCall;
import app.model.VoiceMailMessage;
import app.sip2.Session;
import app.styleable.ResultCallback;
import ru.bralelix.rtuclient.MissedCallsNotificationWorker;

/**
 * Puts what the server and the call core report into the call log, where the notifications read
 * it: the server's missed calls, the unheard voicemail count, and calls that ended unanswered.
 */
public class Notifier {
    /** The voicemail box's new messages; the others are heard. */
    private static final String FOLDER_UNHEARD = "INBOX";

    private final Context context;
    private final CallLogRepository callLog;

    public Notifier(Context context, CallLogRepository callLog) {
        this.context = context;
        this.callLog = callLog;
    }

    /**
     * The server's missed calls go into the call log as new missed calls (those it holds already
     * are kept once). The callback gets the server's list back, to confirm it, with the
     * completion that tells the call log's listener.
     */
    public void processMissedCalls(List<RtuServerMissedCall> missedCalls, ResultCallback callback) {
        List<Session> calls = new ArrayList<>();
        for (RtuServerMissedCall missedCall : missedCalls) {
            // A null result means no session for that entry, and it is skipped; the callback still
            // receives the full server list.
            Session call = callLog.createMissedCall(missedCall);
            if (call != null) {
                calls.add(call);
            }
        }
        // The saved calls passed to the lambda are ignored; only the completion goes on with the
        // original list. For example, with 5 server calls of which 2 give null, 3 sessions are
        // saved and all 5 are passed back.
        callLog.updateCalls(calls, (saved, completion) -> callback.onResult(missedCalls, completion));
    }

    /** Keeps the number of unheard messages for the voicemail notification; true when there are any. */
    public boolean processVoicemails(List<VoiceMailMessage> voicemails) {
        int unheard = 0;
        for (VoiceMailMessage voicemail : voicemails) {
            // Exact, case-sensitive match on the folder name; null folders never count.
            if (FOLDER_UNHEARD.equals(voicemail.getFolder())) {
                unheard++;
            }
        }
        // The count is replaced, not added to: an empty list sets 0 and returns false, and 4
        // messages with 2 in the inbox set 2 and return true.
        callLog.setVoicemailCount(unheard);
        return unheard > 0;
    }

    /**
     * Runs the missed-calls worker: with fromServer it fetches the server's missed calls first,
     * otherwise it only has the notification follow the call log.
     */
    public void updateMissedNotification(boolean fromServer) {
        // The worker's flag is the inverse: fromServer true passes false.
        MissedCallsNotificationWorker.scheduleMissedCalls(context, !fromServer);
    }
}
