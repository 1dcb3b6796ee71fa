/*
 * The three cellular call states that TelephonyState turns TelephonyManager's call-state codes
 * into.
 */
package telephony;

/** The cellular line's state, as TelephonyManager reports it. */
public enum PhoneState {
    IDLE,
    RINGING,
    OFFHOOK
}
