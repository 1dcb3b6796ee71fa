package ru.bralelix.rtuclient;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import api.ApiRequest;
import app.network.ApiException;

import app.model.RtuServerMissedCall;

import java.util.ArrayList;
import java.util.List;

import app.styleable.Completion;
import app.styleable.ResultCallback;

import app.imageloader.Logger2;

public class MissedCallsNotificationWorker extends Worker {
    /**
     * Input key for each run. True means the run only has the missed-calls notification follow the
     * call log. False or missing means missed calls are fetched from the server.
     */
    private static final String KEY_IS_LOCAL_MISSED_CALL = "IS_LOCAL_MISSED_CALL";

    private final Context context;
    public MissedCallsNotificationWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    /**
     * Builds input data carrying the flag and a one-time request for this worker, then hands the
     * request to WorkManager.
     */
    public static void scheduleMissedCalls(Context context, boolean isLocalMissedCall) {
        Data input =
                new Data.Builder()
                        .putBoolean(KEY_IS_LOCAL_MISSED_CALL, isLocalMissedCall)
                        .build();
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(MissedCallsNotificationWorker.class)
                .setInputData(input)
                .build();
        WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
    }

    @Override
    public Result doWork() {
        Data data = getInputData();
        // A missing key defaults to false, so the run fetches from the server.
        boolean isLocalMissedCall = data.getBoolean(KEY_IS_LOCAL_MISSED_CALL, false);
        if (!isLocalMissedCall) {
            try {
                // Without a local account, the notification follows the call log and no request is
                // made.
                if (App.companion.getDiContainer().getLocalAccountManager().getLocalAccount() == null) {
                    Logger2.info("Missed Calls: profile, account or system info is null");
                    updateNotification();
                    return Result.success();
                }

                List<RtuServerMissedCall> missedCalls = execute(App.companion.getDiContainer().getContactListApi().getServerMissedCalls());
                App.companion.getDiContainer().getCallNotifier().processMissedCalls(missedCalls, callListener);

            } catch (ApiException ex) {
                Logger2.error("Missed Calls: ", ex);
            }
        } else {
            updateNotification();
        }
        return Result.success();
    }

    /** The request's result; a failed request throws one of the checked API errors. */
    private static <T> T execute(ApiRequest<T> request) throws ApiException {
        return request.execute();
    }

    /**
     * 2005 is the event, not a notification id: the notification manager shows the missed calls of
     * the call log (notification 4007), or removes the notification when there are none.
     */
    private void updateNotification() {
        App.companion.getDiContainer().getEventBus().sendEvent(2005);
    }

    /**
     * Runs with the server's missed calls. Every result enqueues a follow-up run with the flag set
     * to true, even an empty one. That follow-up run only updates the notification.
     */
    private final ResultCallback callListener = new ResultCallback() {
        @Override
        public void onResult(List missedCalsls, Completion completion) {
            // reschedule the worker for the local missed call notification
            Data input =
                    new Data.Builder()
                            .putBoolean(MissedCallsNotificationWorker.KEY_IS_LOCAL_MISSED_CALL, true)
                            .build();
            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(MissedCallsNotificationWorker.class)
                    .setInputData(input)
                    .build();
            WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);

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
                    completion.onComplete();
                }
                try {
                    // A failed confirmation is logged only; these GUIDs are not retried from here.
                    execute(App.companion.getDiContainer().getContactListApi().deleteServerMissedCalls(missedCallGuids));
                } catch (ApiException ex) {
                    Logger2.error("Missed Calls: ", ex);
                }
            }
        }
    };
}
