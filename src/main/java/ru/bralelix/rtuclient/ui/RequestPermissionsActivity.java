package ru.bralelix.rtuclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import app.imageloader.CallUtils;
import app.imageloader.Logger2;
import app.imageloader.ViewUtils;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import java.util.Arrays;

import ru.alloincognito.phone.R;

/**
 * Активити, которая запрашивает необходимые разрешения, обеспечивает удобный интерфейс
 * пользователя для получения этих разрешений и показывает предупреждающие сообщения,
 * если запрос отклонен пользователем.
 */
public final class RequestPermissionsActivity extends Activity {

    private TextView tvFullScreenContent;
    private Button btnRequestPermissions;
    private Button btnContinueLaunch;

    ///////////////////////////////////////////////////////////////////////////
    // START //
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permissions);

        tvFullScreenContent = findViewById(R.id.tv_fullscreen_content);
        btnRequestPermissions = findViewById(R.id.button_request_permission);
        btnContinueLaunch = findViewById(R.id.button_continue_launch);
        btnRequestPermissions.setOnClickListener(v -> requestPermissions());
        btnContinueLaunch.setOnClickListener(v -> continueLaunch());
    }

    ///////////////////////////////////////////////////////////////////////////
    // PRIVATE //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Продолжает запуск приложения, если все разрешения были получены.
     */
    private void continueLaunch() {
        // Proceeds only when every required permission is held. The screen closes either way.
        final boolean done = CallUtils.hasPermissions(this);
        if (done) {
            LauncherActivity.permissionsGranted = true;
            Logger2.markPermissionsGranted(getApplicationContext());
            openLauncher();
        }
        finish();
    }

    /**
     * Инициирует процесс запроса разрешений.
     */
    private void requestPermissions() {
        // Requests all required permissions together; the outcome arrives in onPermissionsChecked.
        Dexter.withActivity(this)
                .withPermissions(Arrays.asList(CallUtils.getRequiredPermissions()))
                .withListener(new MultiplePermissionsListener() {

                    @Override
                    public void onPermissionRationaleShouldBeShown(
                            List<PermissionRequest> permissions,
                            PermissionToken token) {

                        // No rationale screen is shown; the request goes straight on to the system
                        // prompt.
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Any denial keeps this screen open with the warning. A full grant opens
                        // the launcher and closes it.
                        if (!report.areAllPermissionsGranted()) {
                            showWarningState();
                        } else {
                            Logger2.markPermissionsGranted(getApplicationContext());
                            RequestPermissionsActivity.this.openLauncher();
                            RequestPermissionsActivity.this.finish();
                        }
                    }

                })
                .check();
    }

    /**
     * Показывает предупреждающее сообщение пользователю.
     */
    private void showWarningState() {
        // "\r\n\r\n" puts a blank line between the request text and the warning.
        String message = getString(R.string.request_permission_text)
                + "\r\n\r\n" + getString(R.string.unsufficient_permission_warning);

        tvFullScreenContent.setText(message);

        // Only the request button stays visible, so the user can retry but cannot continue.
        ViewUtils.show(btnRequestPermissions);
        ViewUtils.hide(btnContinueLaunch);
    }

    /**
     * Открывает LauncherActivity.
     */
    private void openLauncher() {
        startActivity(new Intent(this, LauncherActivity.class));
    }

}
