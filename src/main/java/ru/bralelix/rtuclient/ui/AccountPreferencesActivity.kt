/*
 * Shows the account settings screen: user name, phone, domain, server, terminal, voicemail number
 * and an exit action, each a preference found by its string key. When the preference tree is
 * ready, the rows are bound and given click handlers. On each resume, onResumeAction fills the
 * summaries from the local account, server settings, RTU account and saved terminal, and removes
 * rows that have nothing to show. The terminal and exit rows are enabled only when no call is
 * active, and the terminal row also follows network connectivity through a LiveData observer
 * registered in onCreate.
 */
package ru.bralelix.rtuclient.ui

import app.account2.RtuAccountManager
import android.os.Bundle
import android.view.MenuItem
import androidx.core.app.NavUtils
import androidx.lifecycle.Observer
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import app.contactdetail.PrefsWithActionBarActivity
import app.model.RtuAccount
import network.NetworkState
import ru.alloincognito.phone.R
import ru.bralelix.rtuclient.App

class AccountPreferencesActivity : PrefsWithActionBarActivity() {
    /**
     * Every collaborator is taken from the DI container when the activity is constructed, so the
     * container must be ready before the activity is created.
     */
    private val session = App.Companion.getDiContainer().callManager
    private val networkRepository = App.Companion.getDiContainer().networkMonitor
    private val domainSettings = App.Companion.getDiContainer().serverProvider
    private val authManager = App.Companion.getDiContainer().sessionManager
    private val terminalStore = App.Companion.getDiContainer().terminalStorage
    private val accountProvider = App.Companion.getDiContainer().localAccountManager
    private val accountLoader = App.Companion.getDiContainer().rtuAccountManager

    /**
     * These lateinit rows are assigned in bindPreferences; reading any of them before
     * onPreferencesReady throws UninitializedPropertyAccessException.
     */
    private lateinit var authDataCategory: PreferenceCategory
    private lateinit var prefTerminal:Preference
    private lateinit var prefUserName:Preference
    private lateinit var prefUserPhone:Preference
    private lateinit var prefDomain:Preference
    private lateinit var prefServer:Preference
    private lateinit var prefExit: Preference
    private lateinit var voicemailCategory: PreferenceCategory

    override fun getLayoutResId(): Int =
        R.xml.account_preferences_application_settings

    override fun onPreferencesReady() {
        // Binding must come first because the click handlers are set on the rows it assigns.
        bindPreferences()
        bindClickActions()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(R.string.account)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        // The listener property is initialized at construction, so it already exists here even
        // though it is declared at the end of the class.
        networkRepository.liveData.observe(this, networkStateListener)
    }

    override fun onResumeAction() {
        var userPhone = ""
        // When the RTU account loads, a non-empty voicemail number becomes the summary of the
        // voicemail row, and an empty one removes the whole voicemail category; errors are
        // ignored.
        accountLoader.loadAccount(object : RtuAccountManager.RtuAccountListener {
            override fun onSuccess(rtuAccount: RtuAccount) {
                userPhone = rtuAccount.id
                val voiceMailNumber = rtuAccount.voiceMailBoxNumber
                if (voiceMailNumber.isNotEmpty()) {
                    findPreference(getString(R.string.key_voicemail_number))?.summary = voiceMailNumber
                } else {
                    preferenceScreen.removePreference(voicemailCategory)
                }
            }

            override fun onError(e: Exception) {
            }
        })
        var terminal = ""

        val accountInfo = accountProvider.localAccount
        if (accountInfo != null) {
            val accountName = accountInfo?.login
            prefUserName.setSummary(accountName)
            // The phone row is shown only when the phone differs from the login, and a matching
            // value removes the row.
            if (accountInfo?.login != userPhone) {
                prefUserPhone.setSummary(userPhone)
            } else {
                authDataCategory.removePreference(prefUserPhone)
            }

            // The domain row appears only when ringtone has no domain and the auth node allows a
            // manual domain. For example, a null ringtone domain with manual domain enabled shows
            // authNode.domain, while any set ringtone domain removes the row.
            if (domainSettings.ringtone?.domain.isNullOrEmpty() && accountInfo.authNode.isManualDomainEnabled) {
                prefDomain.setSummary(accountInfo.authNode.domain)
            } else {
                authDataCategory.removePreference(prefDomain)
            }

            // In the same way, the server row shows authNode.server only when ringtone has no
            // server.
            if (domainSettings.ringtone?.server.isNullOrEmpty()) {
                prefServer.setSummary(accountInfo.authNode.server)
            } else {
                authDataCategory.removePreference(prefServer)
            }
        } else {
            // With no local account, the name reads empty and the domain and server rows are
            // removed.
            prefUserName.setSummary("empty")
            authDataCategory.removePreference(prefDomain)
            authDataCategory.removePreference(prefServer)
        }

        // With no saved terminal, or one without a description, the summary stays blank.
        val selectedTerminal = terminalStore.loadTerminal()
        if (selectedTerminal != null) {
            val selectedTerminalDescription: String? = selectedTerminal.description
            terminal = selectedTerminalDescription ?: ""
        }
        prefTerminal.setSummary(terminal)

        val networkAvailable = networkRepository.isConnected()
        // Choosing a terminal needs both a network and no active call, while logging out needs
        // only no active call.
        prefTerminal.isEnabled = networkAvailable && (session.currentCall == null)
        prefExit.isEnabled = session.currentCall == null
    }

    private fun bindPreferences() {
        authDataCategory = findPreference(getString(R.string.key_account)) as PreferenceCategory
        prefUserName = findPreference(getString(R.string.key_user_name))
        prefUserPhone = findPreference(getString(R.string.key_user_phone))
        prefDomain = findPreference(getString(R.string.key_domain))
        prefServer = findPreference(getString(R.string.key_auth_node))
        voicemailCategory = findPreference(getString(R.string.key_voicemail)) as PreferenceCategory
        prefTerminal = findPreference(getString(R.string.key_terminal))
        prefExit = findPreference(getString(R.string.key_exit))
    }

    private fun bindClickActions() {
        prefTerminal.onPreferenceClickListener = Preference.OnPreferenceClickListener { onTerminalPreferenceClick(it) }
        prefExit.onPreferenceClickListener = Preference.OnPreferenceClickListener { onExitPreferenceClick(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onTerminalPreferenceClick(preference: Preference): Boolean {
        AdvancedTerminalsActivity.start(this, true)
        // Opens the terminal screen with the from-settings flag; returning false does not mark the
        // click as handled.
        return false
    }

    private fun onExitPreferenceClick(preference: Preference): Boolean {
        // Logs out with a null argument, then closes this screen.
        authManager.logout(null)
        finish()
        return false
    }

    private fun onNetworkStateChanged(state: NetworkState) {
        // Enables the terminal row when connectivity is reported and disables it when connectivity
        // is lost.
        prefTerminal.isEnabled = state.isConnected
    }

    private val networkStateListener = Observer<NetworkState> { onNetworkStateChanged(it) }
}
