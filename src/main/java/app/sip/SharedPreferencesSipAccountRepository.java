/*
 * Persists one SIP connection in a private SharedPreferences file and mirrors it in a LiveData, so
 * observers see saves and clears without rereading storage. The constructor seeds the LiveData
 * from storage. saveSipAccount and clear first update the LiveData, then write or wipe the file
 * with apply().
 */
package app.sip;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.model.SipAccount;

public final class SharedPreferencesSipAccountRepository implements SipAccountRepository {

    public static final Companion Companion = new Companion();
    private final Context context;
    private final MutableLiveData sipAccountLiveData;

    public SharedPreferencesSipAccountRepository(Context context) {
        this.context = context;
        this.sipAccountLiveData = new MutableLiveData();
        // postValue delivers later on the main thread, so observers may briefly see the initial
        // empty value; null is posted when no complete account is stored.
        this.sipAccountLiveData.postValue(loadSipAccount());
    }

    /**
     * Rebuilds the account only if every string key is present; a single missing key returns null
     * rather than a half-filled account.
     */
    private final SipAccount loadSipAccount() {
        SharedPreferences preferences = this.context.getSharedPreferences("PREF_SIP_CONNECTION", Context.MODE_PRIVATE);
        String sipId = preferences.getString("SIP_ID", null);
        if (sipId == null) {
            return null;
        }
        String sipLogin = preferences.getString("SIP_LOGIN", null);
        if (sipLogin == null) {
            return null;
        }
        String sipPassword = preferences.getString("SIP_PASSWORD", null);
        if (sipPassword == null) {
            return null;
        }
        String sipDomain = preferences.getString("SIP_DOMAIN", null);
        if (sipDomain == null) {
            return null;
        }
        String webrtcToSipAddr = preferences.getString("WEBRTC_TO_SIP_ADDR", null);
        if (webrtcToSipAddr == null) {
            return null;
        }
        // An absent port falls back to 8447 instead of failing the load.
        int webrtcToSipPort = preferences.getInt("WEBRTC_TO_SIP_PORT", 8447);
        String webrtcToSipTransport = preferences.getString("WEBRTC_TO_SIP_TRANSPORT", null);
        if (webrtcToSipTransport == null) {
            return null;
        }
        return new SipAccount(sipId, sipLogin, sipPassword, sipDomain, webrtcToSipAddr, webrtcToSipPort, webrtcToSipTransport);
    }

    @Override
    public void clear() {
        this.sipAccountLiveData.postValue((Object)null);
        // Wipes every key in this preferences file, not only the seven written by saveSipAccount.
        this.context.getSharedPreferences("PREF_SIP_CONNECTION", Context.MODE_PRIVATE).edit().clear().apply();
    }

    @Override
    public void saveSipAccount(SipAccount sipAccount) {
        // apply() writes to disk asynchronously, so a process kill right afterwards may lose the
        // save even though observers already have the new account.
        this.sipAccountLiveData.postValue((Object) sipAccount);
        SharedPreferences.Editor editor = context.getSharedPreferences("PREF_SIP_CONNECTION", Context.MODE_PRIVATE).edit();
        editor.putString("SIP_ID", sipAccount.getSipId());
        editor.putString("SIP_LOGIN", sipAccount.getSipLogin());
        editor.putString("SIP_PASSWORD", sipAccount.getSipPassword());
        editor.putString("SIP_DOMAIN", sipAccount.getSipDomain());
        editor.putString("WEBRTC_TO_SIP_ADDR", sipAccount.getWebrtcToSipAddr());
        editor.putInt("WEBRTC_TO_SIP_PORT", sipAccount.getWebrtcToSipPort());
        editor.putString("WEBRTC_TO_SIP_TRANSPORT", sipAccount.getWebrtcToSipTransport());
        editor.apply();
    }

    @Override
    public LiveData getSipAccountLiveData() {
        return this.sipAccountLiveData;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
