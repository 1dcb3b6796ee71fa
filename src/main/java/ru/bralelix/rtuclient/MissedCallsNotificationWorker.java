package ru.bralelix.rtuclient;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.c_2;

import app.network.ApiException;

import app.model.RtuServerMissedCall;

import java.util.ArrayList;
import java.util.List;

import k3.p_2;
import k3.y_2;

import app.styleable.Completion;
import app.styleable.ResultCallback;

import app.imageloader.Logger2;

public class MissedCallsNotificationWorker extends Worker {
    /**
     * Input key for each run. True means the run only cancels notification 2005. False or missing
     * means missed calls are fetched from the server.
     */
    private static final String KEY_IS_LOCAL_MISSED_CALL = "IS_LOCAL_MISSED_CALL";

    private final Context context;
    public MissedCallsNotificationWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    /**
     * Builds input data carrying the flag and a one-time request for this worker, then hands the
     * request to y_2.
     */
    public static void scheduleMissedCalls(Context context, boolean isLocalMissedCall) {
        androidx.work.b_2 input =
                new androidx.work.b_2.a_2()
                        .e(KEY_IS_LOCAL_MISSED_CALL, isLocalMissedCall)
                        .a();
        p_2 oneTimeWorkRequest = (p_2) new p_2.a_2(MissedCallsNotificationWorker.class)
                .i(input)
                .a();
        y_2.c(context).b(oneTimeWorkRequest);
    }

    @Override
    public c_2.a_2 p() {
        androidx.work.b_2 data = f();
        // A missing key defaults to false, so the run fetches from the server.
        boolean isLocalMissedCall = data.h(KEY_IS_LOCAL_MISSED_CALL, false);
        if (!isLocalMissedCall) {
            try {
                // Without a local account, the stale notification is cancelled and no request is
                // made.
                if (App.companion.getDiContainer().getLocalAccountManager().getLocalAccount() == null) {
                    Logger2.info("Missed Calls: profile, account or system info is null");
                    cancelNotification();
                    return c_2.a_2.c();
                }

                List<RtuServerMissedCall> missedCalls = App.companion.getDiContainer().getApi().getMissedCalls().execute();
                App.companion.getDiContainer().getCallNotifier().processMissedCalls(missedCalls, callListener);

            } catch (ApiException ex) {
                Logger2.error("Missed Calls: ", ex);
            }
        } else {
            cancelNotification();
        }
        return c_2.a_2.c();
    }

    private void cancelNotification() {
        App.companion.getDiContainer().getNotificationController().cancel(2005);
    }

    /**
     * Runs with the server's missed calls. Every result enqueues a follow-up run with the flag set
     * to true, even an empty one. That follow-up run only cancels notification 2005.
     */
    private final ResultCallback callListener = new ResultCallback() {
        @Override
        public void onResult(List missedCalsls, Completion completion) {
            // reschedule the worker for the local missed call notification
            androidx.work.b_2 input =
                    new androidx.work.b_2.a_2()
                            .e(MissedCallsNotificationWorker.KEY_IS_LOCAL_MISSED_CALL, true)
                            .a();
            p_2 oneTimeWorkRequest = (p_2) new p_2.a_2(MissedCallsNotificationWorker.class)
                    .i(input)
                    .a();
            y_2.c(context).b(oneTimeWorkRequest);

            ArrayList<String> missedCallGuids = new ArrayList<>();
            // Unchecked cast: the list must hold RtuServerMissedCall items, or a
            // ClassCastException is thrown here.
            for (RtuServerMissedCall missedCalsl : ((List<RtuServerMissedCall>) missedCalsls)) {
                missedCallGuids.add(missedCalsl.getGuid());
            }

            // Completion and confirmation happen only when at least one call came back. Completion
            // runs before the confirm request, so it runs even if confirmation fails.
            if (missedCallGuids.size() > 0) {
                if (completion != null) {
                    completion.complete();
                }
                try {
                    // A failed confirmation is logged only; these GUIDs are not retried from here.
                    App.companion.getDiContainer().getApi().confirmMissedCalls(missedCallGuids).execute();
                } catch (ApiException ex) {
                    Logger2.error("Missed Calls: ", ex);
                }
            }
        }
    };
}
