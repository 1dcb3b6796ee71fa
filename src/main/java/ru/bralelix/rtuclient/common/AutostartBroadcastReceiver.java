/*
 * Acts on device boot. When a logged-in local account exists and autostart is enabled in settings,
 * it starts sync and registers the notification controller. If push is unavailable, it also starts
 * the CloudMessagingReceiver service. Its dependencies come from the App container and are fetched
 * on the first broadcast.
 */
package ru.bralelix.rtuclient.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.model.LocalAccount;

import app.account3.LocalAccountManager;

import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.core.gcm.CloudMessagingReceiver;

import kotlin.jvm.internal.Intrinsics;

import app.imageloader.CallUtils;

import settings.SettingsRepository;

import app.logging.LogTag;

public final class AutostartBroadcastReceiver extends BroadcastReceiver {

    private SettingsRepository autostartSettings;
    private LocalAccountManager localAccountManager;

    /**
     * The container is read at the first broadcast, not at construction: a receiver of the
     * manifest may be created before App.onCreate has assigned it.
     */
    private void init() {
        App.Companion companion = App.companion;
        this.autostartSettings = companion.getDiContainer().getSettingsRepository();
        this.localAccountManager = companion.getDiContainer().getLocalAccountManager();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            String tag = LogTag.of(this);
            Log.e(tag, "Something went wrong, context is null");
            return;
        }

        if (intent != null) {
            String tag2 = LogTag.of(this);
            Log.e(tag2, "receive action " + intent.getAction());
            // Any action other than BOOT_COMPLETED returns here. A null intent skips this check
            // and goes on as a boot.
            if (!Intrinsics.areEqual("android.intent.action.BOOT_COMPLETED", intent.getAction())) {
                return;
            }
        }

        // init sets both fields together, so checking one is enough. The container must already be
        // assigned, or getDiContainer throws.
        if (this.localAccountManager == null) {
            init();
        }
        LocalAccount account = this.localAccountManager.getLocalAccount();

        // With no account, or one not logged in, nothing starts and the autostart setting is not
        // read.
        if (account != null && account.isLoggedIn()) {
            boolean enable = this.autostartSettings.isAutostartEnabled();

            String tag3 = LogTag.of(this);
            Log.d(tag3, "AutoStartEnabled: " + enable);
            if (enable) {
                App.companion.getDiContainer().getSync().start();
                // The app's service: the notifications follow the app's events again.
                App.companion.getDiContainer().getNotificationController().register();
                // Without push, the messaging receiver service is started explicitly at boot.
                if (!CallUtils.isPushAvailable()) {
                    context.startService(new Intent(context, CloudMessagingReceiver.class));
                }
            }
        }
    }
}
