/*
 * Shows the about screen with an up arrow to the parent activity. The text is either the privacy
 * policy text with its URL, when the launching intent has a privacy_available extra, or the
 * layout's text with its VERSION and CURRENT_YEAR placeholders filled in.
 */
package ru.bralelix.rtuclient.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import ru.alloincognito.phone.R;

import ui.ToolbarController;

public class AboutActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.about);

        new ToolbarController().setupToolbar(
                this,
                (Toolbar) findViewById(R.id.toolbar)
        );

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These stay empty if the package lookup fails, so the version then reads " ()".
        String versionName = "";
        String versionCode = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView textView = (TextView) findViewById(R.id.tvAboutText);
        // Only the presence of the extra matters, not its value.
        if (getIntent().hasExtra("privacy_available")) {
            textView.setText(
                    String.format(
                            getString(R.string.privacy_policy_text),
                            getString(R.string.policy_url)
                    )
            );
        } else {
            // For example, versionName 2.1 and versionCode 15 give "2.1 (15)".
            String version = versionName + " (" + versionCode + ")";
            String stringOnPage = textView.getText().toString();
            stringOnPage = stringOnPage.replace("VERSION", version);
            stringOnPage = stringOnPage.replace("CURRENT_YEAR", "2024");
            textView.setText(stringOnPage);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
