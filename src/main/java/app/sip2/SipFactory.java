/*
 * Builds SIP addresses, options, sessions and calls, always as the sipimpl classes. Both call
 * builders create a call, then set remote info, local info, direction, options and a status code
 * of 0 before returning it.
 */
package app.sip2;

import android.text.TextUtils;

import app.imageloader.Logger2;
import app.sipimpl.SipCall;
import app.sipimpl.SipCallInfo;
import app.sipimpl.SipCallOptions;
import app.sipimpl.SipSession;

public abstract class SipFactory {

	private static boolean hasAddressParts(String server, String number) {
		return !TextUtils.isEmpty(server) && !TextUtils.isEmpty(number);
	}

    private static Call wrapCall(Call call) {
        return new SipCall(call);
    }

    public static CallOptions wrapOptions(CallOptions options) {
        return new SipCallOptions(options);
    }

	
	public static CallInfo createAddress(String address) {
		return new SipCallInfo(address);
	}

	/**
	 * Returns null after logging when server or number is null or empty; name may be empty.
	 */
	public static CallInfo createAddress(String server, String name, String number) {
		if (!hasAddressParts(server, number)) {
			Logger2.error("[SipFactory]", "checkAddress failed with sipServer=" + server + " and number=" + number);
			return null;
		}

		return new SipCallInfo(server, name, number);
	}

    private static Call createCall() {
        return new SipCall();
    }

	/**
	 * The given call is wrapped in a new SipCall before the session is built around it.
	 */
	public static Session createSession(Call call) {
        return new SipSession(wrapCall(call));
	}

    public static CallOptions createOptions() {
        return new SipCallOptions();
	}

	public static CallOptions createOptions(boolean audioEnabled, boolean videoEnabled) {
        return new SipCallOptions(audioEnabled, videoEnabled);
	}
	
	public static Call createIncomingCall(CallInfo localInfo, String number,
			CallOptions options) {
		Call call = createCall();
		// Uses localInfo's number as server and its email as name, plus the given number. If
		// either number is empty, the remote info set here is null.
		call.setRemoteInfo(createAddress(localInfo.getNumber(), localInfo
				.getEmail(), number));
		call.setLocalInfo(localInfo);
		call.setDirection(CallDirection.INCOMING);
		call.setCallOptions(options);
		call.setStatusCode(0);
		
		return call;
	}
	
	public static Call createOutgoingCall(CallInfo localInfo, CallInfo remoteInfo, CallOptions options) {
		Call call = createCall();
		call.setRemoteInfo(remoteInfo);
		call.setLocalInfo(localInfo);
		call.setDirection(CallDirection.OUTGOING);
		call.setCallOptions(options);
		call.setStatusCode(0);
		 
		return call;
	}
}
