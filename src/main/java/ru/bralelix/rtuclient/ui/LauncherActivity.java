/*
 * Launch entry point that checks permissions, then routes by the local account: with no account to
 * login, when logged out to login with ACTION_EDIT, and when logged in either to the phone screen
 * (first start, which also registers notifications) or to the call intent. It finishes itself on
 * every path after onCreate. When the service was not yet started, it shows the main layout and
 * delays both startActivity and finish by 1.5 seconds through its overrides.
 */
package ru.bralelix.rtuclient.ui;

import app.callforward.SessionStore;
import app.imageloader.CallUtils;
import app.imageloader.Logger2;
import app.account3.LocalAccountManager;
import app.model.ContactOperations;
import app.model.LocalAccount;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Locale;

import factory.IntentFactory;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.core.CallManager;
import ru.bralelix.rtuclient.ui.auth.LoginActivity;

public class LauncherActivity extends AppCompatActivity  {

    /**
     * When true, skips the hasPermissions check.
     */
    public static boolean permissionsGranted;
    /**
     * Set before routing and only when the service was not started; from then on startActivity and
     * finish are deferred by 1500 ms.
     */
    private boolean delayedStart;
    private final SessionStore sessionStore = App.Companion.getDiContainer().getSessionStore();
    private final CallManager callManager = App.Companion.getDiContainer().getCallManager();
    private final LocalAccountManager accountProvider = App.Companion.getDiContainer().getLocalAccountManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyLocaleFallback();

        // delayedStart is still false here, so the permissions screen opens and this activity
        // finishes at once.
        if (!permissionsGranted && !CallUtils.hasPermissions(this)) {
            startActivity(new Intent(this, RequestPermissionsActivity.class));
            finish();
            return;
        }

        // START POINT
        if (!sessionStore.isServiceStarted()) {
            setContentView(R.layout.main);
            delayedStart = true;
        }

        LocalAccount acc = accountProvider.getLocalAccount();
        Logger2.info("Account: " + acc);
        routeByAccount(acc);

    }


    /**
     * If the default language is neither Russian nor English, sets Locale.US on the configuration
     * of Resources.getSystem().
     */
    private void applyLocaleFallback() {

        final String ruName = Locale.getDefault().getLanguage();
        if (!ruName.equals("ru") && !ruName.equals("en")) {
            Configuration r = new Configuration(Resources.getSystem().getConfiguration());
            r.setLocale(Locale.US);

            Resources.getSystem()
                    .updateConfiguration(r, null);
        }
    }

    private void routeByAccount(LocalAccount acc) {
        if (acc == null) {
            startActivity(new Intent(this, LoginActivity.class));

        } else if (!acc.isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setAction(Intent.ACTION_EDIT);
            startActivity(intent);

        } else {
            if (!sessionStore.isServiceStarted()) {
                Logger2.info("LauncherActivity: start main service");
                startActivity(IntentFactory.getInstance(this).getIntents()
                    .createPhoneIntent(Intent.FLAG_ACTIVITY_NEW_TASK));
                // The app's service: the notifications follow the app's events.
                App.Companion.getDiContainer().getNotificationController().register();
                // Marks the service as started, so later launches take the else branch below.
                sessionStore.setServiceStarted(true);

            } else {
                Logger2.info("LauncherActivity: start PhoneActivity or some other, if we have a call");
                Intent intent = CallUtils.buildCallIntent(this, callManager.getCurrentCall(), false);

                if (getIntent() != null) {
                    // For a VIEW intent, the first distinct number found for the data URI is
                    // passed as EXTRA_PHONE; nothing is added when none is found.
                    if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                        List<String> numbers = ContactOperations.getDistinctNumbers(
                                getContentResolver(), getIntent().getData());
                        if (numbers != null && !numbers.isEmpty()) {
                            intent.putExtra("EXTRA_PHONE", numbers.get(0));
                        }
                    }
                }

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Logger2.info("LauncherActivity: activity not found.");
                }
            }
        }
        // Reached in all three branches, so the launcher never stays on screen.
        finish();
    }

    @Override
    public void startActivity(Intent intent) {
        if (delayedStart) {
            // The delayed call goes through startActivityNow, which calls super.startActivity,
            // because calling this override again would only delay once more.
            new Handler().postDelayed(() -> startActivityNow(intent), 1500L);
        } else {
            Logger2.debug("startActivity(): LauncherActivity: startActivity() " + intent);
            super.startActivity(intent);
        }
    }

    private void startActivityNow(Intent intent){
        Logger2.debug("startActivity(): LauncherActivity: startActivity(delayed) " + intent);
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        if (delayedStart) {
            // finishNow calls super.finish for the same reason, so the delayed finish does not
            // schedule another delay.
            new Handler().postDelayed(this::finishNow, 1500L);
        } else {
            super.finish();
        }
    }
    private void finishNow(){
        super.finish();
    }

}
