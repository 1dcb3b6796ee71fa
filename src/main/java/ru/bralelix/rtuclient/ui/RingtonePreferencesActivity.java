/*
 * Lets the user pick, replace or remove a custom ringtone whose URI is kept in the settings
 * repository. After the preferences load, onPreferencesReady binds both preferences to this
 * activity's click handler and fills in the titles and summary. A click on the set preference
 * opens the music picker with request code 1002, and its result stores the new URI. A click on the
 * remove preference opens a confirmation dialog whose positive button clears the ringtone. The
 * remove preference is shown only while a URI is stored, and that state is refreshed again on each
 * resume.
 */
package ru.bralelix.rtuclient.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import app.callforward.MusicPicker;
import app.contactdetail.PrefsWithActionBarActivity;
import app.imageloader.Logger2;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;

import settings.SettingsRepository;

public class RingtonePreferencesActivity extends PrefsWithActionBarActivity implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {

	private final SettingsRepository ringtoneSettings;
	private Preference ringtonePreference;
	private Preference removePreference;

	{
		ringtoneSettings = App.Companion.getDiContainer().getSettingsRepository();
	}

	/**
	 * Returns the literal text "null" when storage permission is missing; onActivityResult can
	 * then show that text as the summary.
	 */
	private String getRingtoneTitle(Context context, Uri uri) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			Logger2.warn("Utils", "getFileName READ_EXTERNAL_STORAGE not granted");
			return "null";
		}
		return RingtoneManager.getRingtone(context, uri).getTitle(context);
	}

	private void updateRingtoneSummary() {
		String summary = "";
		// Without the permission the summary stays empty rather than showing a title.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			Logger2.info("Preferences", "setRingtoneFileName READ_EXTERNAL_STORAGE not granted");
		else {
			final Uri ringtoneUri = ringtoneSettings.getRingtoneUri();
			if (ringtoneUri != null) {
				summary = getRingtoneTitle(getApplicationContext(), ringtoneUri);
			}
		}
		ringtonePreference.setSummary(summary);
	}

	private void updateRingtoneButtons() {
		// A stored URI means a custom ringtone exists, so the remove option is shown and the set
		// option is retitled as change.
		if (ringtoneSettings.getRingtoneUri() != null) {
			getPreferenceScreen().addPreference(removePreference);
			ringtonePreference.setTitle(getString(R.string.custom_ringtone_change));
		} else {
			getPreferenceScreen().removePreference(removePreference);
			ringtonePreference.setTitle(getString(R.string.custom_ringtone_set));
		}
	}

	private void showRemoveDialog() {
		new AlertDialog.Builder(this)
        .setTitle(R.string.remove_ringtone_dialog_title)
        .setPositiveButton(android.R.string.yes, this)
        .setNegativeButton(android.R.string.no, this)
        .setMessage(R.string.remove_ringtone_dialog_message)
        .create()
        .show();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals(getResources().getString(R.string.key_custom_ringtone_set))) {
			MusicPicker.pickMusicFromActivity(this, 1002);
		} else if (preference.getKey().equals(getResources().getString(R.string.key_custom_ringtone_remove))) {
			showRemoveDialog();
		}
		// Returns false, so the click is not reported as consumed.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1002 matches the code given to the music picker; other requests and cancelled picks only
		// reach the superclass call.
		if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
			final Uri uri = data.getData();
			ringtoneSettings.setRingtoneUri(uri);
			updateRingtoneButtons();
			// The summary comes straight from the picked URI rather than from
			// updateRingtoneSummary, so the permission check inside getRingtoneTitle is the only
			// one applied.
			ringtonePreference.setSummary(getRingtoneTitle(getApplicationContext(), uri));
			Toast.makeText(getApplicationContext(),
          R.string.set_ringtone_toast_message,
          Toast.LENGTH_SHORT)
          .show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This activity listens to both dialog buttons; positive clears the stored URI, negative
		// just dismisses.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				ringtoneSettings.clearRingtone();
				Toast.makeText(getApplicationContext(), R.string.remove_ringtone_toast_message, Toast.LENGTH_SHORT).
            show();
				// The summary is emptied directly, since no URI remains to look up.
				ringtonePreference.setSummary("");
				updateRingtoneButtons();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.settings_ringtone);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int getLayoutResId() {
		return R.xml.ringtone_preference;
	}

	@Override
	protected void onPreferencesReady() {
		// Looked up by the same keys that onPreferenceClick compares against, so both preferences
		// are routed through that method.
		ringtonePreference = findPreference(getString(R.string.key_custom_ringtone_set));
		removePreference = findPreference(getString(R.string.key_custom_ringtone_remove));
		ringtonePreference.setOnPreferenceClickListener(this);
		removePreference.setOnPreferenceClickListener(this);
		updateRingtoneButtons();
		updateRingtoneSummary();
	}

	@Override
	protected void onResumeAction() {
		// Rebuilds the buttons and summary on every resume, so a storage permission granted or a
		// ringtone changed since the screen was built shows up.
		updateRingtoneButtons();
		updateRingtoneSummary();
	}
}
