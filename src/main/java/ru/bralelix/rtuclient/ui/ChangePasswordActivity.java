/*
 * Changes the account password: the OK button or one action bar item reads the current, new and
 * confirmation fields, checks the new pair locally, then hands the change to a use case while a
 * progress dialog covers the screen. The use case reports one of four outcomes through a callback,
 * and each outcome cancels the progress dialog. Success starts the phone screen in a new task and
 * finishes; an internal error shows a message and finishes; the other two show a message and leave
 * the form open for another try. onDestroy dismisses a progress dialog that is still showing.
 */
package ru.bralelix.rtuclient.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import factory.IntentFactory;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;

import app.signin.ChangePasswordUseCase;

import ui.ToolbarController;

import app.imageloader.CallUtils;
import app.imageloader.Logger2;

public final class ChangePasswordActivity extends AppCompatActivity {

    private Button btnOk;
    private EditText etPassword;
    private EditText etConfirmation;
    private EditText etCurrentPassword;
    private ChangePasswordUseCase changePasswordUseCase;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        this.changePasswordUseCase = App.Companion.getDiContainer().getChangePasswordUseCase();

        new ToolbarController().setupToolbar(this, this.findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // The home slot shows a done icon and the done title.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.drawable.ic_done);
            actionBar.setTitle(R.string.done);
        }

        View btnViewById = findViewById(R.id.btnOk);
        this.btnOk = (Button) btnViewById;
        View etPasswordViewById = findViewById(R.id.etNewPassword);
        this.etPassword = (EditText) etPasswordViewById;
        View etConfirmationViewById = findViewById(R.id.etConfirmation);
        this.etConfirmation = (EditText) etConfirmationViewById;
        View etCurrentPasswordViewById = findViewById(R.id.etCurrentPassword);
        this.etCurrentPassword = (EditText) etCurrentPasswordViewById;

        View view = this.btnOk;
        // The boolean from submitPasswordChange is ignored here; validation failures already show
        // their own message.
        view.setOnClickListener(view1 -> onChangeClick(ChangePasswordActivity.this, view1));
    }

    private static final void onChangeClick(ChangePasswordActivity this$0, View view) {
        this$0.submitPasswordChange();
    }

    private final boolean submitPasswordChange() {
        EditText etPasswordField = this.etPassword;

        String password = etPasswordField.getText().toString();
        EditText etConfirmationField = this.etConfirmation;

        String password2 = etConfirmationField.getText().toString();
        EditText etCurrentPasswordField = this.etCurrentPassword;

        String etCurrentPassword = etCurrentPasswordField.getText().toString();
        // The mismatch check comes first: "abc" against "abd" shows the mismatch message, while
        // two empty fields pass it and fail the empty check below.
        if (!password.equals(password2)) {
            CallUtils.showMessage(this, this.getString(R.string.passwords_do_not_match));
            return false;
        }
        if (password.length() == 0) {
            CallUtils.showMessage(this, this.getString(R.string.cant_be_empty));
            return false;
        }
        // This indeterminate dialog stays up until a callback cancels it or onDestroy dismisses
        // it.
        this.progressDialog = ProgressDialog.show(this, "", this.getString(R.string.connecting), true);

        ChangePasswordUseCase useCase = this.changePasswordUseCase;

        // The current password goes first, then the new one.
        useCase.changePassword(etCurrentPassword, password, new ChangePasswordUseCase.ChangePasswordCallback() {
            public void onPasswordInUse() {
                Logger2.logInfo("ChangePasswordActivity: password in use");
                Dialog dialog = ChangePasswordActivity.this.progressDialog;
                if (dialog != null) {
                    dialog.cancel();
                }

                CallUtils.showMessage(ChangePasswordActivity.this,
                        ChangePasswordActivity.this.getString(R.string.password_is_use));
            }

            public void onPasswordChanged() {
                Logger2.logInfo("ChangePasswordActivity: password changed");
                Dialog dialog = ChangePasswordActivity.this.progressDialog;
                if (dialog != null) {
                    dialog.cancel();
                }

                // The intent is built and started from the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK because that context is not an activity.
                Intent intent = IntentFactory.getInstance(ChangePasswordActivity.this.getApplicationContext())
                        .getIntents().createPhoneIntent(Intent.FLAG_ACTIVITY_NEW_TASK);

                ChangePasswordActivity.this.getApplication().startActivity(intent);
                ChangePasswordActivity.this.finish();
            }

            public void onPasswordTooEasy() {
                Logger2.logInfo("ChangePasswordActivity: password too easy");
                Dialog dialog = ChangePasswordActivity.this.progressDialog;
                if (dialog != null) {
                    dialog.cancel();
                }

                CallUtils.showMessage(ChangePasswordActivity.this,
                        ChangePasswordActivity.this.getString(R.string.password_too_easy));
            }

            public void onInternalError() {
                Logger2.logInfo("ChangePasswordActivity: internal error");
                Dialog dialog = ChangePasswordActivity.this.progressDialog;
                if (dialog != null) {
                    dialog.cancel();
                }

                CallUtils.showMessage(ChangePasswordActivity.this,
                        ChangePasswordActivity.this.getString(R.string.terminal_operation_error));
                // Unlike the in-use and too-easy outcomes, an internal error closes the screen
                // after the message.
                ChangePasswordActivity.this.finish();
            }
        });
        // True means the request was sent, not that the change succeeded.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity's window when it is
        // destroyed mid-request.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Only item id 16908332 submits; any other id is reported as handled without doing
        // anything.
        return item.getItemId() != 16908332 ? true : this.submitPasswordChange();
    }
}
