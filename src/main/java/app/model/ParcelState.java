/*
 * Parcelable holder for a position and an optional Bundle of extras. writeToParcel and the Parcel
 * constructor, reached through CREATOR, must keep the same int-then-bundle order.
 */
package app.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelState implements Parcelable {

    public int position;
    public Bundle extras;

    public ParcelState() {
        position = 0;
        extras = null;
    }

    public ParcelState(Parcel in) {
        position = in.readInt();
        // A null extras written earlier comes back as null.
        extras = in.readBundle();
    }

    public ParcelState(ParcelState other) {
        position = other.position;
        // A new Bundle, so later puts on one state do not show in the other; the stored values
        // themselves are not cloned.
        extras = other.extras == null ? null : new Bundle(other.extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeBundle(extras);
    }

    public static final Parcelable.Creator<ParcelState> CREATOR = new Parcelable.Creator<ParcelState>() {
        @Override
        public ParcelState createFromParcel(Parcel in) {
            return new ParcelState(in);
        }

        @Override
        public ParcelState[] newArray(int size) {
            return new ParcelState[size];
        }
    };
}
