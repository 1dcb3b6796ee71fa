/*
 * Nothing is cached: each shouldShowGsmAlert call asks TelephonyState again, so the answer follows
 * the cellular call as it starts and ends.
 */
package app.settings;

import telephony.TelephonyState;

/** What the call screens show about the device's own calls. */
public class CallSettings {
    private final TelephonyState telephonyState;

    public CallSettings(TelephonyState telephonyState) {
        this.telephonyState = telephonyState;
    }

    /** A cellular call is going on beside the VoIP call. */
    public boolean shouldShowGsmAlert() {
        return telephonyState.isGsmCallActive();
    }
}
