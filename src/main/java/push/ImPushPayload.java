/*
 * Push payload for an instant message that reads eventId and imLogin from the push map and the
 * first element of the alert's loc-args array. getImUser cuts the login between its first colon
 * and first at sign, and the three strings go to and from a Parcel in the same order.
 */
package push;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import org.json.JSONException;

public class ImPushPayload extends PushPayload implements Parcelable {

    private final String eventId;
    private final String imLogin;
    private final String locArg;

    public ImPushPayload(Map map) throws JSONException {
        super(map);
        eventId = getString("eventId");
        imLogin = getString("imLogin");
        // Requires the alert to hold a loc-args array with at least one element; otherwise
        // JSONException is thrown and construction fails.
        locArg = getJsonArray("loc-args").getString(0);
    }

    public long getEventId() {
        return Long.valueOf(eventId);
    }

    public static final Creator<ImPushPayload> CREATOR = new Creator<ImPushPayload>() {
        @Override
        public ImPushPayload createFromParcel(Parcel source) {
            return new ImPushPayload(source);
        }

        @Override
        public ImPushPayload[] newArray(int size) {
            return new ImPushPayload[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the text after the first ':' up to the first '@', so "sip:user@host" gives "user";
     * with no colon the start is 0, and with no '@' substring throws
     * StringIndexOutOfBoundsException.
     */
    public String getImUser() {
        return getImLogin().substring(getImLogin().indexOf(":") + 1,
                getImLogin().indexOf("@"));
    }

    public String getImLogin() {
        return imLogin;
    }

    public String getLocArg() {
        return locArg;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order eventId, imLogin, locArg matches the reads in the Parcel constructor.
        dest.writeString(eventId);
        dest.writeString(imLogin);
        dest.writeString(locArg);
    }

    protected ImPushPayload(Parcel in) {
        super();
        eventId = in.readString();
        imLogin = in.readString();
        locArg = in.readString();
    }

}
