/*
 * Parcelable direction marker with two shared instances, OUTGOING and INCOMING, each identified
 * only by its label.
 */
package app.sip2;

import android.os.Parcel;
import android.os.Parcelable;

public class CallDirection implements Parcelable {
    public static CallDirection OUTGOING = new CallDirection("CallOutgoing");

    public static CallDirection INCOMING = new CallDirection("Callincoming");

    public static final Creator CREATOR = new Parcelable.Creator() {
        @Override
		public CallDirection createFromParcel(Parcel parcel) {
            return new CallDirection(parcel);
        }

        @Override
		public CallDirection[] newArray(int i) {
            return new CallDirection[i];
        }
    };

    private String label;

    private CallDirection(String s) {
        label = s;
    }

    @Override
	public int describeContents() {
        return 0;
    }

    @Override
	public String toString() {
        return label;
    }

    @Override
	public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(label);
    }

    /**
     * Builds a new object from the parcelled label, so a received direction is never == OUTGOING
     * or INCOMING. equals is not overridden, so compare toString() values.
     */
    public CallDirection(Parcel parcel) {
        label = parcel.readString();
    }
}
