/*
 * Reports the cellular call state as LiveData and answers on demand whether a cellular call is
 * active. The call-state listener is registered only while the LiveData has an active observer and
 * removed when the last one goes. Each callback is mapped to a PhoneState and posted.
 * isGsmCallActive asks TelephonyManager directly, so it works whether or not anything observes.
 */
package telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Follows the cellular (GSM) line while observed, so a VoIP call can give way to a cellular one.
 */
public class TelephonyState {
    private final TelephonyManager telephonyManager;
    private final MutableLiveData<PhoneState> phoneState = new MutableLiveData<PhoneState>() {
        @Override
        protected void onActive() {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        @Override
        protected void onInactive() {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
    };
    private final PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            // postValue may be called from any thread; observers get the value later on the main
            // thread, so a quick run of changes can reach them as only the last one.
            phoneState.postValue(toPhoneState(state));
        }
    };

    public TelephonyState(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Any code other than RINGING or OFFHOOK, CALL_STATE_IDLE included, becomes IDLE.
     */
    private static PhoneState toPhoneState(int state) {
        if (state == TelephonyManager.CALL_STATE_RINGING) return PhoneState.RINGING;
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) return PhoneState.OFFHOOK;
        return PhoneState.IDLE;
    }

    public LiveData<PhoneState> getPhoneStateLiveData() {
        return phoneState;
    }

    /** A cellular call is ringing or in progress. */
    public boolean isGsmCallActive() {
        // Reads the state at the moment of the call rather than the last posted value, so it is
        // current even while no observer keeps the listener registered.
        return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }
}
