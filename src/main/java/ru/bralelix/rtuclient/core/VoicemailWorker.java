package ru.bralelix.rtuclient.core;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.List;

import api.ApiRequest;
import app.network.ApiException;

import ru.bralelix.rtuclient.App;

import app.imageloader.Logger2;

public class VoicemailWorker extends Worker {
    /**
     * Input key whose value selects the branch in doWork(): FETCH_DATA or NOTIFY.
     */
    private static final String ACTION_VOICEMAIL_ACTION = "ACTION_VOICEMAIL_ACTION";
    private static final String ACTION_VOICEMAIL_ACTION_VALUE_FETCH_DATA = "ACTION_VOICEMAIL_FETCH_DATA";
    private static final String ACTION_VOICEMAIL_ACTION_VALUE_NOTIFY = "ACTION_VOICEMAIL_NOTIFY";

    private final Context context;

    public VoicemailWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    /**
     * Each call builds a new one-time request carrying the action string and hands it to WorkManager.
     */
    public static void scheduleVoicemailAction(Context context, String action) {
        Data input =
                new Data.Builder()
                        .putString(ACTION_VOICEMAIL_ACTION, action)
                        .build();
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(VoicemailWorker.class)
                .setInputData(input)
                .build();
        WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
    }

    @Override
    public Result doWork() {
        // Any value other than the two constants, including a missing one, reaches the stray
        // branch.
        String action = getInputData().getString(ACTION_VOICEMAIL_ACTION);
        if (ACTION_VOICEMAIL_ACTION_VALUE_FETCH_DATA.equals(action)) {
            try {

                List voicemails = execute(App.companion.getDiContainer().getContactListApi().getVoiceMailMessages());

                // When at least one voicemail is unheard, a second run with NOTIFY is enqueued.
                // That run only updates the notification.
                boolean isAtLeastOneUnheardVoicemail = App.companion.getDiContainer().getCallNotifier().processVoicemails(voicemails);
                if (isAtLeastOneUnheardVoicemail) {
                    VoicemailWorker.scheduleVoicemailAction(context, ACTION_VOICEMAIL_ACTION_VALUE_NOTIFY);
                }
            } catch (ApiException ex) {
                String tag = "VoicemailService";
                Logger2.tagError(tag, "error", ex);
            }
        } else if (ACTION_VOICEMAIL_ACTION_VALUE_NOTIFY.equals(action)) {
            updateVoicemailNotification();
        } else {
            String tag = "VoicemailService";
            Logger2.tagInfo(tag, "Stray intent with action " + action);
        }

        return Result.success();
    }

    /** The request's result; a failed request throws one of the checked API errors. */
    private static <T> T execute(ApiRequest<T> request) throws ApiException {
        return request.execute();
    }

    /**
     * 2006 is the event, not a notification id: the notification manager shows the unheard
     * voicemail count (notification 4008), or removes the notification when there is none.
     */
    private void updateVoicemailNotification() {
        App.companion.getDiContainer().getEventBus().sendEvent(2006);
    }
}
