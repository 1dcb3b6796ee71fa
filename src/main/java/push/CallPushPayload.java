/*
 * Push payload for a call that holds the call_id entry read from the push map. It can be written
 * to and rebuilt from a Parcel, where the call id is the only value carried.
 */
package push;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import org.json.JSONException;

public class CallPushPayload extends PushPayload implements Parcelable {

    private final String callId;

    public CallPushPayload(Map map) throws JSONException {
        super(map);
        // Reads the top-level map entry, not the alert JSON.
        callId = getString("call_id");
    }

    public String getCallId() {
        return callId;
    }

    public static final Creator<CallPushPayload> CREATOR = new Creator<CallPushPayload>() {
        @Override
        public CallPushPayload createFromParcel(Parcel source) {
            return new CallPushPayload(source);
        }

        @Override
        public CallPushPayload[] newArray(int size) {
            return new CallPushPayload[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only callId is written; the map and alert JSON held by PushPayload are not, so a
        // restored instance lacks them.
        dest.writeString(callId);
    }

    /**
     * Reads back the single string written by writeToParcel, using PushPayload's no-argument
     * constructor because no map is available.
     */
    protected CallPushPayload(Parcel in) {
        super();
        callId = in.readString();
    }

}
