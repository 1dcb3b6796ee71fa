/*
 * Push payload holding a call id and a to value, both read from the push map, with Parcel support
 * that writes to first and callId second.
 */
package push;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import org.json.JSONException;

public class CallToPushPayload extends PushPayload implements Parcelable {


    private final String to;
    private final String callId;

    public CallToPushPayload(Map map) throws JSONException {
        super(map);
        callId = getString("call_id");
        to = getString("to");
    }

    public String getCallId() {
        return callId;
    }

    public static final Creator<CallToPushPayload> CREATOR = new Creator<CallToPushPayload>() {
        @Override
        public CallToPushPayload createFromParcel(Parcel source) {
            return new CallToPushPayload(source);
        }

        @Override
        public CallToPushPayload[] newArray(int size) {
            return new CallToPushPayload[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTo() {
        // Returns an empty string instead of null when the map had no to entry or the parcel held
        // null.
        return to == null ? "" : to;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor.
        dest.writeString(to);
        dest.writeString(callId);
    }

    protected CallToPushPayload(Parcel in) {
        super();
        // to is read first because writeToParcel writes it first; changing the order on only one
        // side would swap the two fields.
        to = in.readString();
        callId = in.readString();
    }

}
