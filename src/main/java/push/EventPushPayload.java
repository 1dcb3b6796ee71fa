/*
 * Push payload holding an event id, kept as the string from the map's eventId entry and parsed to
 * a long on demand. Only that string is carried through a Parcel.
 */
package push;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import org.json.JSONException;

public class EventPushPayload extends PushPayload implements Parcelable {


    private final String eventId;

    public EventPushPayload(Map map) throws JSONException {
        super(map);
        eventId = getString("eventId");
    }

    public long getEventId() {
        // Parsed on every call; "42" gives 42, while a null or non-numeric string makes
        // Long.valueOf throw NumberFormatException.
        return Long.valueOf(eventId);
    }

    public static final Creator<EventPushPayload> CREATOR = new Creator<EventPushPayload>() {
        @Override
        public EventPushPayload createFromParcel(Parcel source) {
            return new EventPushPayload(source);
        }

        @Override
        public EventPushPayload[] newArray(int size) {
            return new EventPushPayload[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value written, so a payload restored from the parcel supports getEventId but
        // has no map or alert JSON.
        dest.writeString(eventId);
    }

    protected EventPushPayload(Parcel in) {
        super();
        eventId = in.readString();
    }

}
