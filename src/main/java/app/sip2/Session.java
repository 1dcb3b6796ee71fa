/*
 * Declares a SIP session's settings and state, and holds two enum-like code sets: CallStatus,
 * which is stored on a Call, and ResponseCode. The constants of each set add themselves to a
 * static VALUES list as they are created. fromCode scans that list in declaration order to turn a
 * number back into its constant. Codes are unique within each set, so the first match is the only
 * match.
 */
package app.sip2;

import java.util.Vector;

public interface Session {
    public boolean isEnabled();

    public long getTimeout();

    public String getServer();

    public int getPort();

    public String getUsername();

    public String getNumber();

    public CallDirection getDirection();

    public boolean isSecure();

    public CallStatus getLocalInfo();

    public CallInfo getCallInfo();

    public CallInfo getRemoteInfo();

    public boolean isActive();
	
    public ResponseCode getDefaultDirection();
	
	public boolean isRegistered();
	
	public void setSecure(boolean secure);
	
	public void setActive(boolean active);
	
	/**
	 * The private constructor makes the five constants below the only instances, so == comparison
	 * is reliable.
	 */
	public static class CallStatus {

		private final int code;

		private final String description;

       private CallStatus(int callStatus, String s) {
			code = callStatus;
			VALUES.addElement(this);
			description = s;
		}

		/**
		 * Must stay declared above the constants. Static initializers run in source order, and a
		 * constant created first would call addElement on null and fail class initialization.
		 */
		private static Vector VALUES = new Vector();

		public static final CallStatus SUCCESS = new CallStatus(0, "Sucess");

		public static final CallStatus ABORTED = new CallStatus(1, "Aborted");

		public static final CallStatus MISSED = new CallStatus(2, "Missed");

		public static final CallStatus DECLINED = new CallStatus(3, "Declined");

		public static final CallStatus NONE = new CallStatus(4, "None");

		/**
		 * Codes 0 to 4 map to SUCCESS through NONE; for example, fromCode(3) returns DECLINED. Any
		 * other code, such as 7, throws a RuntimeException.
		 */
		public static CallStatus fromCode(int code) {
			for (int i = 0; i < VALUES.size(); i++) {
				CallStatus status = (CallStatus) VALUES.elementAt(i);
				if (status.code == code)
					return status;
			}

			throw new RuntimeException("CallStatus not found [" + code + "]");
		}

		public int getCode() {
			return code;
		}

		public String toString() {
			return description;
		}
	}

    /**
     * Same self-registering pattern as CallStatus, with codes 0 to 20.
     */
    public static class ResponseCode {

		private final int code;

		private final String description;

        private ResponseCode(int responseCode, String s) {
			code = responseCode;
			VALUES.addElement(this);
			description = s;
		}

		/**
		 * Like CallStatus.VALUES, it must precede the constants that register into it.
		 */
		private static Vector VALUES = new Vector();

		public static final ResponseCode NONE = new ResponseCode(0, "None");

		public static final ResponseCode NO_RESPONSE = new ResponseCode(1,
				"NoResponse");

		public static final ResponseCode BAD_CREDENTIALS = new ResponseCode(2,
				"BadCredentials");

		public static final ResponseCode DECLINED = new ResponseCode(3,
				"Declined");

		public static final ResponseCode NOT_FOUND = new ResponseCode(4,
				"NotFound");

		public static final ResponseCode NOT_ANSWERED = new ResponseCode(5,
				"NotAnswered");

		public static final ResponseCode BUSY = new ResponseCode(6, "Busy");

		public static final ResponseCode UNSUPPORTED_CONTENT = new ResponseCode(
				7, "UnsupportedContent");

		public static final ResponseCode IO_ERROR = new ResponseCode(8,
				"IOError");

		public static final ResponseCode DO_NOT_DISTURB = new ResponseCode(9,
				"DoNotDisturb");

		public static final ResponseCode UNAUTHORIZED = new ResponseCode(10,
				"Unauthorized");

		public static final ResponseCode NOT_ACCEPTABLE = new ResponseCode(11,
				"NotAcceptable");

		public static final ResponseCode NO_MATCH = new ResponseCode(12,
				"NoMatch");

		public static final ResponseCode MOVED_PERMANENTLY = new ResponseCode(
				13, "MovedPermanently");

		public static final ResponseCode GONE = new ResponseCode(14, "Gone");

		public static final ResponseCode TEMPORARILY_UNAVAILABLE = new ResponseCode(
				15, "TemporarilyUnavailable");

		public static final ResponseCode ADDRESS_INCOMPLETE = new ResponseCode(
				16, "AddressIncomplete");

		public static final ResponseCode NOT_IMPLEMENTED = new ResponseCode(17,
				"NotImplemented");

		public static final ResponseCode BAD_GATEWAY = new ResponseCode(18,
				"BadGateway");

		public static final ResponseCode SERVER_TIMEOUT = new ResponseCode(19,
				"ServerTimeout");

		public static final ResponseCode UNKNOWN = new ResponseCode(20,
				"Unknown");

		/**
		 * Unlike CallStatus.fromCode, never throws: an unlisted code such as 99 falls through to
		 * UNKNOWN, whose own code is 20.
		 */
		public static ResponseCode fromCode(int code) {
			for (int i = 0; i < VALUES.size(); i++) {
				ResponseCode responseCode = (ResponseCode) VALUES.elementAt(i);
				if (responseCode.code == code)
					return responseCode;
			}

			return UNKNOWN;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Returns the constructor label, for example "NotFound" for code 4, not the field name.
		 */
		public String toString() {
			return description;
		}
	}

}
