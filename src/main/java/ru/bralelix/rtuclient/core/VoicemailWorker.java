package ru.bralelix.rtuclient.core;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.c_2;

import java.util.List;

import app.network.ApiException;

import k3.p_2;
import k3.y_2;

import ru.bralelix.rtuclient.App;

import app.imageloader.Logger2;

public class VoicemailWorker extends Worker {
    /**
     * Input key whose value selects the branch in p(): FETCH_DATA or NOTIFY.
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
     * Each call builds a new one-time request carrying the action string and hands it to y_2.
     */
    public static void scheduleVoicemailAction(Context context, String action) {
        androidx.work.b_2 input =
                new androidx.work.b_2.a_2()
                        .f(ACTION_VOICEMAIL_ACTION, action)
                        .a();
        p_2 oneTimeWorkRequest = (p_2) new p_2.a_2(VoicemailWorker.class)
                .i(input)
                .a();
        y_2.c(context).b(oneTimeWorkRequest);
    }

    @Override
    public c_2.a_2 p() {
        // Any value other than the two constants, including a missing one, reaches the stray
        // branch.
        String action = f().j(ACTION_VOICEMAIL_ACTION);
        if (ACTION_VOICEMAIL_ACTION_VALUE_FETCH_DATA.equals(action)) {
            try {

                List voicemails = App.companion.getDiContainer().getApi().getVoicemails().execute();

                // When at least one voicemail is unheard, a second run with NOTIFY is enqueued.
                // That run only cancels notification 2006.
                boolean isAtLeastOneUnheardVoicemail = App.companion.getDiContainer().getCallNotifier().processVoicemails(voicemails);
                if (isAtLeastOneUnheardVoicemail) {
                    VoicemailWorker.scheduleVoicemailAction(context, ACTION_VOICEMAIL_ACTION_VALUE_NOTIFY);
                }
            } catch (ApiException ex) {
                String tag = "VoicemailService";
                Logger2.tagError(tag, "error", ex);
            }
        } else if (ACTION_VOICEMAIL_ACTION_VALUE_NOTIFY.equals(action)) {
            cancelVoicemailNotification();
        } else {
            String tag = "VoicemailService";
            Logger2.tagInfo(tag, "Stray intent with action " + action);
        }

        return c_2.a_2.c();
    }

    private void cancelVoicemailNotification() {
        App.companion.getDiContainer().getNotificationController().cancel(2006);
    }
}
