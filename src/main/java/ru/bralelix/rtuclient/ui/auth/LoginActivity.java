/*
 * Shows the login screen. On creation it first shows any message kept in the session store, then
 * inflates the account settings layout and puts a LoginFragment into its container, replacing any
 * other fragment found there. In debug builds it also takes over volume-down presses.
 */
package ru.bralelix.rtuclient.ui.auth;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.account.LoginFragment;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;

import app.callforward.SessionStore;

import app.imageloader.CallUtils;

public class LoginActivity extends AppCompatActivity {

	/**
	 * Fetched from the app's DI container when the activity object is constructed, so the
	 * container must already exist by then.
	 */
	private final SessionStore sessionStore = App.Companion.getDiContainer().getSessionStore();

    /**
     * Подменить экран настроек учётной записи на экран авторизации.
     * Show the login screen.
     *
     * @return false if the login screen is already shown
     */
    private boolean showAccountSettings() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // After a recreation the fragment manager has already restored the previous fragment
        // during super.onCreate, so it is looked up here. A LoginFragment already in place is kept
        // and nothing is committed, which avoids stacking a second copy; any other fragment is
        // removed and replaced in the same transaction.
        Fragment fragment = fragmentManager.findFragmentById(R.id.account_settings_container);
        if (fragment != null) {
            if (fragment.getClass().equals(LoginFragment.class)) {
                return false;
            }

            fragmentTransaction.remove(fragment);
        }

        fragmentTransaction.add(R.id.account_settings_container, new LoginFragment());
        fragmentTransaction.commit();
        return true;
    }

    private void showSavedMessage() {
        String message = sessionStore.getMessage();
        // An empty stored message shows nothing.
        if (!message.isEmpty()) {
            CallUtils.showMessage(this, message);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        showSavedMessage();
        setContentView(R.layout.account_settings);
        showAccountSettings();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (App.Companion.isDebug()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // startTracking lets the framework report a long press of this key. Returning true
                // consumes the press, so the default volume handling does not run.
                event.startTracking();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
