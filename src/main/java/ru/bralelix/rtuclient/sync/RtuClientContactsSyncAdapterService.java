/*
 * Gives the system sync framework a contacts sync adapter through a bound service. onBind returns
 * the binder of one static SyncAdapter, which is created lazily on the first bind. The framework
 * calls onPerformSync on the adapter's own thread. It skips the sync without network or without a
 * logged-in local account. Otherwise it goes through performSync to runSync, which starts
 * ContactSyncer.sync and blocks on a latch until the sync reports back or 30 minutes pass.
 */
package ru.bralelix.rtuclient.sync;

import common.ContactSyncer;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import app.model.LocalAccount;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.bralelix.rtuclient.App;

import app.imageloader.Logger2;

public class RtuClientContactsSyncAdapterService extends Service {
    /**
     * Being static, the adapter outlives individual service instances. It keeps the context of the
     * first service instance that bound it.
     */
    private static SyncAdapter syncAdapter;

    static void performSync(Context context, Account account, Bundle extras, String authority,
                            ContentProviderClient provider, SyncResult syncResult) throws OperationCanceledException {
        runSync(context, account, extras, authority, provider, syncResult);
    }

    private SyncAdapter getSyncAdapter() {
        if (syncAdapter == null)
            syncAdapter = new SyncAdapter(this);
        return syncAdapter;
    }

    private static class SyncAdapter extends AbstractThreadedSyncAdapter {
        private final Context context;

        public SyncAdapter(Context context) {
            // Passing true is the autoInitialize flag: a sync requested for an account with
            // unknown syncability marks that account syncable.
            super(context, true);
            this.context = context;
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
            // The sync is skipped when the network monitor reports no connection, and nothing is
            // recorded in syncResult.
            boolean connected = App.Companion.getDiContainer().getNetworkMonitor().isConnected();
            if(!connected){
                Logger2.info("contacts","We don't have network. Skip synchronization.");
                return;
            }
            LocalAccount localAccount = App.Companion.getDiContainer()
                    .getLocalAccountManager()
                    .getLocalAccount();
            // A null local account, or one that is not logged in, skips the sync with only a
            // warning.
            if (localAccount != null && localAccount.isLoggedIn()) {
                try {
                    RtuClientContactsSyncAdapterService.performSync(context, account, extras, authority, provider, syncResult);
                } catch (OperationCanceledException e) {
                    Logger2.debug("RtuClientContactsSyncAdapterService: onPerformSync OperationCanceledException");
                }
            }
            else Logger2.warn("RtuClientContactsSyncAdapterService: onPerformSync no account, or not logged in"); }
    }

    private static void runSync(Context context, Account account, Bundle extras, String authority,
                                ContentProviderClient provider, SyncResult syncResult) {
        Logger2.info("contacts", "performSync! in thread " + Thread.currentThread().toString());

        // Block the sync thread until the contact sync reports completion or the timeout expires.
        CountDownLatch latch = new CountDownLatch(1);
        ContactSyncer contactSyncer =App.Companion.getDiContainer().getContactSyncer();
        contactSyncer.sync(account, new ContactSyncer.SyncListener() {
            @Override
            public void onSuccess() {
                latch.countDown();
            }

            @Override
            public void onError() {
                latch.countDown();
            }
        });

        try {
            // The timeout result is not checked. After 30 minutes without a callback, the method
            // returns while the sync itself may still be running.
            latch.await(30, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Logger2.error("ERROR: synchronization interrupted ", e);
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the binder of the same shared adapter.
        IBinder iBinder = getSyncAdapter().getSyncAdapterBinder();
        return iBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.info("contacts", "Sync service created in thread " + Thread.currentThread().toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.info("contacts", "Sync service destroyed in thread " + Thread.currentThread().toString());
    }
}
