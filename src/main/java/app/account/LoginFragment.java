/*
 * Login screen that collects user name, password, server and domain and hands them to an
 * EditAccountPresenter, which drives the screen back through the EditAccountView callbacks
 * implemented here. The presenter is built in onAttach from the app's DI container. The views are
 * found in onCreateView, and onActivityCreated wires the OK button and calls presenter.bind(), so
 * the views exist before the presenter can use them. close() opens the phone screen, marks the
 * session logged in and finishes the host activity.
 */
package app.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.imageloader.CallUtils;
import factory.IntentFactory;
import app.imageloader.ViewUtils;
import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;

public final class LoginFragment extends Fragment implements EditAccountView {
    private EditAccountPresenter presenter;
    private EditText etUserName;
    private EditText etPassword;
    private EditText etServer;
    private EditText etDomain;
    private TextView tvVersion;
    private Button btnOk;
    /**
     * Application context kept from onAttach, so toasts still have a context after the fragment is
     * detached.
     */
    private Context appContext;
    /**
     * Non-null only while a progress dialog is shown; dismissProgress clears it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Context appContext = context.getApplicationContext();
        this.appContext = appContext;

        // The local account manager fills three separate presenter parameters.
        presenter = new EditAccountPresenter(this, App.companion.getDiContainer().getStringProvider(), App.companion.getDiContainer().getServerProvider(), App.companion.getDiContainer().getAppVersion(), App.companion.getDiContainer().getAuthService(), App.companion.getDiContainer().getLocalAccountManager(), App.companion.getDiContainer().getLocalAccountManager(), App.companion.getDiContainer().getLocalAccountManager());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindOkButton();
        presenter.bind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default_auth, container, false);
        etUserName = view.findViewById(R.id.etUserName);
        etPassword = view.findViewById(R.id.etNewPassword);
        etServer = view.findViewById(R.id.etServer);
        etDomain = view.findViewById(R.id.etDomain);
        tvVersion = view.findViewById(R.id.tvVersion);
        btnOk = view.findViewById(R.id.btnOk);
        return view;
    }

    @Override
    public void onDestroy() {
        // Dismisses any open dialog before the fragment goes away, so its window does not outlive
        // the fragment.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar Up button is consumed here and forwarded as presenter.onPause(); every
            // other item returns false so something else can handle it.
            case android.R.id.home:
                presenter.onPause();
                return true;
        }
        return false;
    }

    @Override
    public void setAuthStatus(boolean verification, String version) {
        if (verification) {
            ViewUtils.show(tvVersion);
            // The version is formatted into the R.string.version template.
            tvVersion.setText(getString(R.string.version, version));
        } else {
            ViewUtils.hide(tvVersion);
        }
    }

    @Override
    public void setUserName(String userName) {
        etUserName.setText(userName);
    }

    @Override
    public void setDomain(String domain) {
        etDomain.setText(domain);
    }

    @Override
    public void setServer(String server) {
        etServer.setText(server);
    }

    @Override
    public void showError(String text) {
        Toast.makeText(getActivity() == null ? appContext : getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {
        // Empty title, indeterminate false, cancelable true and no cancel listener; the dismiss
        // listener is cleared right after.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait), false, true, null);
        if (progressDialog != null)
            progressDialog.setOnDismissListener(null);
    }

    @Override
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the field makes repeated calls, such as the one from onDestroy, do nothing.
            progressDialog = null;
        }
    }

    @Override
    public void close() {
        Activity activity = getActivity();
        // When the fragment is detached nothing happens: no navigation, and the session is not
        // marked logged in.
        if (activity != null) {
            startActivity(IntentFactory.getInstance(appContext).getIntents().createPhoneIntent(Intent.FLAG_ACTIVITY_NEW_TASK));
            App.companion.getDiContainer().getSessionStore().setLoggedIn(true);
            activity.finish();
        }
    }

    @Override
    public void showErrorMessage(final String message) {

        FragmentActivity activity = getActivity();
        if (activity != null)
            CallUtils.showMessage(activity, message);

    }

    private void bindOkButton() {
        btnOk.setOnClickListener(view -> {
            // Field values are read at click time and passed as plain strings, empty when a field
            // is blank.
            presenter.saveAccount(etUserName.getText().toString(), etPassword.getText().toString(), etServer.getText().toString(), etDomain.getText()
                    .toString());
        });
    }

    @Override
    public void setAccessEnabled(boolean access) {
        // Hides rather than clears, so text already set through setDomain stays in the field and
        // is still sent on OK.
        if (access) {
            ViewUtils.show(etDomain);
        } else {
            ViewUtils.hide(etDomain);
        }
    }

    @Override
    public void setServerEditable(boolean serverEdit) {
        // The same holds for the server: a hidden field's text is still submitted.
        if (serverEdit) {
            ViewUtils.show(etServer);
        } else {
            ViewUtils.hide(etServer);
        }
    }
}
