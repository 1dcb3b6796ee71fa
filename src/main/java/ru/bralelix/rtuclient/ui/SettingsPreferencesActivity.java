/*
 * Builds the settings screen from an XML preference layout, hides preferences that this build or
 * the loaded account does not support, and wires the rest so that each change is saved in the
 * settings repository and passed on to the audio session, DND controller, event bus or voicemail
 * worker. The screen also works as a tree browser: tapping a section sets currentSection, and
 * showCurrentSection rebuilds the screen from that CommandTree group, or from the rootPreferences
 * snapshot when currentSection is null. Back walks up through parent groups. onPreferencesReady
 * must run before onResumeAction and before any DND callback, because those read the preference
 * fields it assigns. DND status comes back through two listeners that both re-read the settings
 * and refresh the switches.
 */
package ru.bralelix.rtuclient.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import app.account2.RtuAccountManager;
import audio.AudioSession;
import app.callforward.ActivityResultListener;
import app.callforward.SessionStore;
import app.contactdetail.PrefsWithActionBarActivity;
import contacts.ContactsSyncHelper;
import contactsync.ContactsSyncMode;
import donotdisturb.DoNotDisturbController;
import donotdisturb.Sync;
import events.EventBus;
import app.imageloader.CallUtils;
import app.imageloader.Logger2;
import app.model.CommandTree;
import app.model.LocalAccount;
import app.model.RtuAccount;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.core.CallManager;
import ru.bralelix.rtuclient.core.VoicemailWorker;

import settings.SettingsRepository;

public class SettingsPreferencesActivity extends PrefsWithActionBarActivity
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
        ActivityResultListener {

    /**
     * Dependencies are fetched once from the DI container in the constructor, so they are
     * available before onCreate.
     */
    private final SessionStore sessionStore;
    private final AudioSession audioSession;
    private final SettingsRepository settings;
    private final EventBus eventBus;
    private final Sync sync;
    private final DoNotDisturbController doNotDisturbController;
    private final CallManager callManager;
    private final RtuAccountManager rtuAccountManager;
    private final ContactsSyncHelper contactsSyncHelper;

    /**
     * Assigned in onPreferencesReady by key lookup; later code dereferences them without null
     * checks, so each key must exist in the settings layout.
     */
    private SwitchPreferenceCompat doNotDisturbSwitch;
    private SwitchPreferenceCompat voicemailUnheardSwitch;
    private PreferenceGroup callsGroup;
    private PreferenceGroup notificationsGroup;
    private SwitchPreferenceCompat alwaysShowNotificationSwitch;

    private ListPreference contactsSyncPref;
    private Preference callForwardingPref;

    /**
     * rootTitle and rootPreferences snapshot the top-level screen so it can be restored after
     * showCurrentSection clears everything with removeAll.
     */
    private String rootTitle;
    /**
     * Null means the root screen is showing; otherwise it is the CommandTree group being browsed.
     */
    private CommandTree.Group currentSection;
    private ArrayList<Preference> rootPreferences;
    /**
     * Both flags stay false until the account loads with the feature; they gate
     * updateCallPreferences, onResumeAction and the voicemail branch of onPreferenceChange.
     */
    private boolean dndFeatureEnabled;
    private boolean voicemailEnabled;

    /**
     * doNotDisturbListener is handed to each DND toggle request, while statusListener is
     * registered with sync on resume and cleared on stop; both refresh the UI in the same way on
     * success and show a toast on failure.
     */
    private final DoNotDisturbController.DndCallback doNotDisturbListener;
    private final Sync.StatusListener statusListener;

    /**
     * The result of the account screen goes to logLaunchResult, whose body is empty.
     */
    ActivityResultLauncher accountLauncher;

    /**
     * Launched only when the in-call DND switch is turned on without notification policy access.
     */
    ActivityResultLauncher notificationPolicyLauncher;

    /**
     * Listeners and result launchers are created here because AndroidX requires
     * registerForActivityResult to be called before the activity is started.
     */
    public SettingsPreferencesActivity() {
        App.Companion app = App.companion;
        sessionStore = app.getDiContainer().getSessionStore();
        audioSession = app.getDiContainer().getAudioSession();
        settings = app.getDiContainer().getSettingsRepository();
        eventBus = app.getDiContainer().getEventBus();
        sync = app.getDiContainer().getSync();
        doNotDisturbController = app.getDiContainer().getDoNotDisturbController();
        callManager = app.getDiContainer().getCallManager();
        rtuAccountManager = app.getDiContainer().getRtuAccountManager();
        contactsSyncHelper = app.getDiContainer().getContactsSyncHelper();

        doNotDisturbListener = new DoNotDisturbController.DndCallback() {
            @Override
            public void onFailure() {
                SettingsPreferencesActivity.this.showDoNotDisturbErrorToast();
            }

            @Override
            public void onSuccess() {
                // The switch state comes from the stored setting, not from the requested value, so
                // a refused request leaves the switch showing the real state.
                boolean dndEnabled = SettingsPreferencesActivity.this.settings.isDndEnabled();
                SettingsPreferencesActivity.this.alwaysShowNotificationSwitch.setEnabled(dndEnabled);
                SettingsPreferencesActivity.this.doNotDisturbSwitch.setChecked(dndEnabled);
                SettingsPreferencesActivity.this.updateCallPreferences();
            }
        };

        statusListener = new Sync.StatusListener() {
            @Override
            public void onFailure() {
                SettingsPreferencesActivity.this.showDoNotDisturbErrorToast();
            }

            @Override
            public void onSuccess() {
                boolean dndEnabled = SettingsPreferencesActivity.this.settings.isDndEnabled();
                SettingsPreferencesActivity.this.alwaysShowNotificationSwitch.setEnabled(dndEnabled);
                SettingsPreferencesActivity.this.doNotDisturbSwitch.setChecked(dndEnabled);
                SettingsPreferencesActivity.this.updateCallPreferences();
            }
        };

        accountLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> logLaunchResult(result));

        notificationPolicyLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(Object obj) {
                        onNotificationPolicyResult((ActivityResult) obj);
                    }

                    public void onNotificationPolicyResult(ActivityResult result) {
                        // isNotificationPolicyAccessGranted exists only from API 23.
                        if (Build.VERSION.SDK_INT >= 23) {
                            // After the user returns from the system access screen, access is
                            // checked again and the result is written to settings, the audio
                            // session and the switch, so the switch ends up on only if access was
                            // actually granted.
                            boolean notificationPolicyAccessGranted = ((NotificationManager) SettingsPreferencesActivity.this.getSystemService("notification")).isNotificationPolicyAccessGranted();
                            settings.setDndInCall(notificationPolicyAccessGranted);
                            audioSession.setDndInCall(notificationPolicyAccessGranted);
                            ((SwitchPreferenceCompat) SettingsPreferencesActivity.this.findPreference(getString(R.string.key_dnd_mode_in_call))).setChecked(notificationPolicyAccessGranted);
                        }
                    }
                });
    }

    private static void logLaunchResult(ActivityResult result) {
    }

    /**
     * -1 is the ARGB int with all bits set, which is opaque white; onResumeAction posts this call
     * so that the content view already exists.
     */
    private void setContentBackgroundWhite() {
        ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
        vg.setBackgroundColor(-1);
        vg.getChildAt(0);
    }

    /**
     * Works only for values produced in onPreferencesReady, where values[i] comes from
     * ContactsSyncMode.values()[i]; the value's index therefore equals the enum ordinal.
     */
    private boolean onContactsSyncChanged(Preference pref, Object o) {
        int index = ((ListPreference) pref).findIndexOfValue((String) o);
        contactsSyncHelper.setMode(ContactsSyncMode.values()[index]);
        return true;
    }

    /**
     * The command's action is URL-encoded before being put into the tel: URI, so characters such
     * as # or * stay part of the dialled string; ACTION_CALL places the call directly instead of
     * opening the dialer.
     */
    private boolean onCallContactClicked(CommandTree.Item child, Preference preference) {
        Intent intent = new Intent("android.intent.action.CALL",
                Uri.parse("tel:" + Uri.encode(child.asCommand().getAction())));
        startActivity(intent);
        return true;
    }

    /**
     * Moves one level down the tree; onBackPressed reverses this through getParent.
     */
    private boolean onSectionClicked(CommandTree.Item child, Preference preference) {
        currentSection = child.asGroup();
        showCurrentSection();
        return true;
    }

    /**
     * Does nothing until the account reports DND support. The always-show switch is only in the
     * calls group while DND is on, so turning DND off hides it and turning it on shows it again.
     */
    private void updateCallPreferences() {
        if (dndFeatureEnabled) {
            alwaysShowNotificationSwitch.setChecked(settings.shouldNotifyDnd());
            doNotDisturbSwitch.setChecked(settings.isDndEnabled());
            if (doNotDisturbSwitch.isChecked()) {
                callsGroup.addPreference(alwaysShowNotificationSwitch);
            } else {
                callsGroup.removePreference(alwaysShowNotificationSwitch);
            }
        }
    }

    private void showDoNotDisturbErrorToast() {
        Toast.makeText(SettingsPreferencesActivity.this, getString(R.string.do_not_disturb_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Every branch begins with removeAll, so the root preferences also disappear here and are
     * added back only from the snapshot.
     */
    private void showCurrentSection() {
        getPreferenceScreen().removeAll();
        if (currentSection == null) {
            showRootPreferences();
            return;
        }
        // The language code alone, for example "ru", is passed to getLocalizedName for the title
        // and for every child.
        String locale = Locale.getDefault().getLanguage();
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setTitle(currentSection.getLocalizedName(locale));
        for (CommandTree.Item child : currentSection.getChildren()) {
            // Commands become rows that show the action as their summary and place a call when
            // tapped; groups become rows that open that group.
            if (child.isCommand()) {
                Preference commandPref = new Preference(SettingsPreferencesActivity.this);
                commandPref.setTitle(child.getLocalizedName(locale));
                commandPref.setSummary(child.asCommand().getAction());
                commandPref.setOnPreferenceClickListener(pref -> onCallContactClicked(child, pref));
                getPreferenceScreen().addPreference(commandPref);
            } else {
                Preference groupPref = new Preference(SettingsPreferencesActivity.this);
                groupPref.setTitle(child.getLocalizedName(locale));
                groupPref.setOnPreferenceClickListener(pref -> onSectionClicked(child, pref));
                getPreferenceScreen().addPreference(groupPref);
            }
        }
    }

    /**
     * Re-adds the same Preference objects that were captured in onPreferencesReady, so any pruning
     * done inside their groups is kept.
     */
    private void showRootPreferences() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setTitle(rootTitle);
        for (Preference pref : rootPreferences) {
            getPreferenceScreen().addPreference(pref);
        }
    }

    private void onWebAccountInfoClicked() {
        String url = buildWebAccountUrl();
        Intent intent = new Intent(this, WebAccountInfoActivity.class);
        intent.putExtra("WEB_ACCOUNT_URL", url);
        startActivity(intent);
    }

    /**
     * Returns an empty string when there is no logged-in account; otherwise the result is the
     * web_url resource followed by the login, a slash, and the web-access value.
     */
    private String buildWebAccountUrl() {
        LocalAccount account = App.Companion.getDiContainer().getLocalAccountManager().getLocalAccount();
        if (account == null || !account.isLoggedIn()) {
            return "";
        }
        return getString(R.string.web_url) + account.getLogin() + "/" + account.getWebAccess();
    }


    /**
     * Receives bus events because onCreate registers this activity; only event id 1024 is handled,
     * by logging it and finishing, and all other ids are ignored.
     */
    @Override
    public void onActivityResult2(int eventId, Intent data) {
        if (eventId == 1024) {
            Logger2.log("RECEIVE_EVENT", "PreferenceSettingsActivity <- EVENT_FINISH_ALL");
            finish();
        }
    }

    /**
     * Dispatches on the preference key. Returning true accepts the new value so the widget
     * updates; false is returned only when the in-call DND change has to wait for policy access.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals(getString(R.string.key_autostart))) {
            settings.setAutostartEnabled((boolean) newValue);
        } else if (preference.getKey().equals(getString(R.string.key_enable_diagnostic))) {
            settings.setDebugAllowed((boolean) newValue);
        } else if (preference.getKey().equals(getString(R.string.key_display_name_mode))) {
            ListPreference listPref = (ListPreference) preference;
            String newKey = (String) newValue;
            // The value is set explicitly before getEntry is read; otherwise the summary would
            // show the previous entry, because the value is stored only after this listener
            // returns.
            listPref.setValue(newKey);
            // "0" turns alternative names off, and any other value turns them on.
            settings.setAlternativeNamesEnabled(!newKey.equals("0"));
            listPref.setSummary(listPref.getEntry());
        } else if (preference.getKey().equals(getString(R.string.key_do_not_disturb_switcher))) {
            // The setting is forced off and the always-show switch is disabled while the request
            // is pending; doNotDisturbListener then re-reads the result and restores both
            // controls.
            settings.setDndEnabled(false);
            alwaysShowNotificationSwitch.setEnabled(false);
            doNotDisturbController.setDoNotDisturb((boolean) newValue, doNotDisturbListener);
            sessionStore.clearSession();
        } else if (preference.getKey().equals(getString(R.string.key_always_show_notification))) {
            settings.setNotifyDnd((boolean) newValue);
            Intent eventData = new Intent();
            // Event 1070 carries these two extras, and this branch always sends
            // EXTRA_IS_DO_NOT_DISTURB_ENABLED as false.
            eventData.putExtra("EXTRA_IS_DO_NOT_DISTURB_ENABLED", false);
            eventData.putExtra("EXTRA_CHANGE_NOTIFICATION_TYPE", true);
            eventBus.sendEvent(1070, eventData);
        } else if (preference.getKey().equals(getString(R.string.key_enable_ongoing_status))) {
            settings.setOngoingNotificationEnabled((boolean) newValue);
            eventBus.sendEvent(1071);
        } else if (preference.getKey().equals(getString(R.string.key_dnd_mode_in_call))) {
            // From API 23, changing DND in a call needs notification policy access. With access,
            // the change is applied at once. Without access, turning it on opens the system access
            // screen and returns false, so the switch stays off until the launcher callback
            // decides. Turning it off without access only changes the switch.
            if (Build.VERSION.SDK_INT >= 23) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager.isNotificationPolicyAccessGranted()) {
                    settings.setDndInCall((boolean) newValue);
                    audioSession.setDndInCall((boolean) newValue);
                } else {
                    if ((boolean) newValue) {
                        Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                        notificationPolicyLauncher.launch(intent);
                        return false;
                    }
                }
            } else {
                settings.setDndInCall((boolean) newValue);
                audioSession.setDndInCall((boolean) newValue);
            }
        } else if (preference.getKey().equals(getString(R.string.key_discard_on_left))) {
            settings.setAnswerButtonsSwapped((boolean) newValue);
        } else if (preference.getKey().equals(getString(R.string.key_enable_video))) {
            settings.setVideoAllowed((boolean) newValue);
        } else {
            // The voicemail key is honoured only while the account has voicemail access. Turning
            // it on schedules a fetch, and turning it off schedules the notify action.
            if (voicemailEnabled && preference.getKey().equals(getString(R.string.key_voicemail_show_unheard))) {
                settings.setVoicemailNotificationEnabled((boolean) newValue);
                String action = (boolean) newValue ? "ACTION_VOICEMAIL_FETCH_DATA" : "ACTION_VOICEMAIL_NOTIFY";
                VoicemailWorker.scheduleVoicemailAction(this, action);
            } else if (preference.getKey().equals(getString(R.string.key_extended_logging))) {
                settings.setLoggingEnabled((boolean) newValue);
            }
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals(getString(R.string.key_account))) {
            Intent intent = new Intent(this, AccountPreferencesActivity.class);
            accountLauncher.launch(intent);
        } else if (preference.getKey().equals(getResources().getString(R.string.key_web))) {
            onWebAccountInfoClicked();
        } else if (preference.getKey().equals(getResources().getString(R.string.key_call_forwarding_setup))) {
            startActivity(new Intent(this, CallForwardingConditionsActivity.class));
        } else if (preference.getKey().equals(getString(R.string.key_custom_ringtone))) {
            startActivity(new Intent(this, RingtonePreferencesActivity.class));
        } else if (preference.getKey().equals(getString(R.string.key_privacy_policy))) {
            // The privacy_available extra is sent as the int 1.
            startActivity(new Intent(this, AboutActivity.class).putExtra("privacy_available", 1));
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * At the root, this leaves through NavUtils to the parent activity. Inside a section, it moves
     * to the parent group; a null parent returns to the root.
     */
    @Override
    public void onBackPressed() {
        if (currentSection == null) {
            NavUtils.navigateUpFromSameTask(this);
        } else {
            currentSection = currentSection.getParent();
            showCurrentSection();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_settings);
        // Registration allows onActivityResult2 to receive bus events until onDestroy unregisters.
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key codes 4 and 3 are KeyEvent.KEYCODE_BACK and KEYCODE_HOME, and both are sent to the
        // same tree-aware back handling.
        if (keyCode == 4 || keyCode == 3) {
            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The toolbar up arrow goes back through the section tree in the same way as Back.
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // Stops status callbacks from updating the views while the screen is hidden;
        // onResumeAction registers the listener again only when DND is supported.
        sync.setStatusListener(null);
        super.onStop();
    }

    @Override
    protected int getLayoutResId() {
        return R.xml.settings_preference;
    }

    @Override
    protected void onPreferencesReady() {
        // The snapshot holds only the top-level children, which are the groups, before any pruning
        // is done.
        rootTitle = getTitle().toString();
        PreferenceGroup screen = getPreferenceScreen();
        if (screen == null) return;

        int count = screen.getPreferenceCount();
        rootPreferences = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            rootPreferences.add(screen.getPreference(i));
        }

        PreferenceGroup accountsGroup = (PreferenceGroup) findPreference(getString(R.string.key_accounts_group));
        Preference webPref = findPreference(getString(R.string.key_web));
        if (webPref != null) {
            webPref.setOnPreferenceClickListener(this);
            // The web row keeps its click listener but is hidden when the enable_web_url flag is
            // false.
            if (accountsGroup != null && !getResources().getBoolean(R.bool.enable_web_url)) {
                accountsGroup.removePreference(webPref);
            }
        }

        Preference accountPref = findPreference(getResources().getString(R.string.key_account));
        accountPref.setOnPreferenceClickListener(this);

        Preference privacyPref = findPreference(getResources().getString(R.string.key_privacy_policy));
        // When the privacy flag is off, the row is removed from accountsGroup, so that group must
        // exist.
        if (!getResources().getBoolean(R.bool.enable_privacy_policy)) {
            accountsGroup.removePreference(privacyPref);
        } else {
            privacyPref.setOnPreferenceClickListener(this);
        }

        doNotDisturbSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.key_do_not_disturb_switcher));
        callForwardingPref = findPreference(getString(R.string.key_call_forwarding_setup));
        callsGroup = (PreferenceGroup) findPreference(getString(R.string.key_calls_group));

        SwitchPreferenceCompat dndInCallSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.key_dnd_mode_in_call));
        dndInCallSwitch.setChecked(settings.isDndInCall());
        dndInCallSwitch.setOnPreferenceChangeListener(this);

        SwitchPreferenceCompat discardSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.key_discard_on_left));
        discardSwitch.setChecked(settings.isAnswerButtonsSwapped());
        discardSwitch.setOnPreferenceChangeListener(this);

        SwitchPreferenceCompat videoSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.key_enable_video));

        notificationsGroup = (PreferenceGroup) findPreference(getString(R.string.key_notifications));
        Preference ringtonePref = findPreference(getString(R.string.key_custom_ringtone));
        voicemailUnheardSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.key_voicemail_show_unheard));
        SwitchPreferenceCompat ongoingStatusSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.key_enable_ongoing_status));
        alwaysShowNotificationSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.key_always_show_notification));

        contactsSyncPref = (ListPreference) findPreference(getString(R.string.key_contacts_sync));
        // Labels and values are built in enum declaration order. This makes list index equal
        // ordinal, which onContactsSyncChanged and onResumeAction rely on.
        CharSequence[] entries = new CharSequence[ContactsSyncMode.values().length];
        CharSequence[] values = new CharSequence[ContactsSyncMode.values().length];
        for (int i = 0; i < ContactsSyncMode.values().length; i++) {
            entries[i] = getResources().getString(ContactsSyncMode.values()[i].getLabelResId());
            values[i] = String.valueOf(ContactsSyncMode.values()[i].getValue());
        }
        contactsSyncPref.setEntries(entries);
        contactsSyncPref.setEntryValues(values);
        contactsSyncPref.setOnPreferenceChangeListener((pref, val) -> onContactsSyncChanged(pref, val));

        ringtonePref.setOnPreferenceClickListener(this);

        // On error, every account-dependent row is removed and both feature flags are cleared. On
        // success, each feature row is kept and wired only if the account reports that capability.
        rtuAccountManager.loadAccount(new RtuAccountManager.RtuAccountListener() {
            @Override
            public void onError(Exception e) {
                callsGroup.removePreference(callForwardingPref);
                callsGroup.removePreference(doNotDisturbSwitch);
                callsGroup.removePreference(alwaysShowNotificationSwitch);
                notificationsGroup.removePreference(voicemailUnheardSwitch);
                dndFeatureEnabled = false;
                voicemailEnabled = false;
            }

            @Override
            public void onSuccess(RtuAccount acc) {
                if (acc.hasCallForward()) {
                    callForwardingPref.setOnPreferenceClickListener(SettingsPreferencesActivity.this);
                } else {
                    callsGroup.removePreference(callForwardingPref);
                }

                dndFeatureEnabled = acc.hasDoNotDisturb();
                if (dndFeatureEnabled) {
                    doNotDisturbSwitch.setOnPreferenceChangeListener(SettingsPreferencesActivity.this);
                    alwaysShowNotificationSwitch.setOnPreferenceChangeListener(SettingsPreferencesActivity.this);
                    // Called now because dndFeatureEnabled has just become true; before this point
                    // it did nothing.
                    updateCallPreferences();
                } else {
                    callsGroup.removePreference(doNotDisturbSwitch);
                    callsGroup.removePreference(alwaysShowNotificationSwitch);
                }

                voicemailEnabled = acc.hasVoiceMailBoxAccess();
                if (voicemailEnabled) {
                    voicemailUnheardSwitch.setChecked(settings.isVoicemailNotificationEnabled());
                    voicemailUnheardSwitch.setOnPreferenceChangeListener(SettingsPreferencesActivity.this);
                } else {
                    notificationsGroup.removePreference(voicemailUnheardSwitch);
                }
            }
        });

        SwitchPreferenceCompat extendedLoggingSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.key_extended_logging));
        extendedLoggingSwitch.setChecked(settings.isLoggingEnabled());
        extendedLoggingSwitch.setOnPreferenceChangeListener(this);

        SwitchPreferenceCompat autostartSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.key_autostart));
        autostartSwitch.setChecked(settings.isAutostartEnabled());
        autostartSwitch.setOnPreferenceChangeListener(this);

        ongoingStatusSwitch.setChecked(settings.isOngoingNotificationEnabled());
        ongoingStatusSwitch.setOnPreferenceChangeListener(this);

        ListPreference displayNamePref = (ListPreference) findPreference(getString(R.string.key_display_name_mode));
        displayNamePref.setOnPreferenceChangeListener(this);
        displayNamePref.setSummary(displayNamePref.getEntry());

        // The video switch is shown only when the call service is available.
        if (!callManager.isServiceAvailable()) {
            callsGroup.removePreference(videoSwitch);
        } else {
            videoSwitch.setChecked(settings.isVideoAllowed());
            videoSwitch.setOnPreferenceChangeListener(this);
        }

        // The ongoing-status switch is removed whenever CallUtils.isSupported() returns true.
        if (CallUtils.isSupported()) {
            notificationsGroup.removePreference(ongoingStatusSwitch);
        }
    }

    @Override
    protected void onResumeAction() {
        // Posted so the background is set after the content view is laid out.
        findViewById(android.R.id.content).post(() -> setContentBackgroundWhite());
        // The always-show switch is enabled only while DND is stored as on.
        if (dndFeatureEnabled) {
            alwaysShowNotificationSwitch.setEnabled(settings.isDndEnabled());
            sync.setStatusListener(statusListener);
        }
        if (voicemailEnabled) {
            // The voicemail switch and contacts-sync value are re-read on every resume so that
            // changes made elsewhere are shown; the sync index uses the enum ordinal, which
            // matches the list order built in onPreferencesReady.
            voicemailUnheardSwitch.setChecked(settings.isVoicemailNotificationEnabled());
        }
        contactsSyncPref.setValueIndex(settings.getContactsSyncMode().ordinal());
    }
}
