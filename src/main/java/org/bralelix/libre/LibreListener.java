/*
 * Callback contract for the SIP library behind LibreNative: an implementation is passed as the
 * first argument of LibreNative.start, and its methods report the registration outcome, call
 * events and the library's start, stop and session end. @Keep stops code shrinking from removing
 * or renaming it.
 */
package org.bralelix.libre;

import androidx.annotation.Keep;

@Keep
public interface LibreListener {  
  
    public void onRegistrationSuccess();

    public void onRegistrationError(int sipCode, int duration);

    public void onIncomingCall(String phoneNumber, String callId, String sdpData, String displayName);

    public void onCallAnswer(String callId, String sdpAnswer);

    public void onCallEnded(String callId);

    public void onCallCancelled(String callId);

    public void onCallRinging(String callId, String sdpData);

    public void onLibreInitCompletion(boolean completed);

    public void onSessionEnd();

    public void onLibreStopped();

    public String onCallReInvite(String callId, String sdpOffer, boolean onHold, boolean videoActive);

    public void onUpdateOutgoingCall(String callId, String phoneNumber);

    public void onCallDeclineInternal(String callId);
}
