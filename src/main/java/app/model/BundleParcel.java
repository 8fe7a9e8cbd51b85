/*
 * Carries a label and two Bundles across an Android Parcel; the Parcel constructor must read
 * fields in the order writeToParcel writes them (label, params, state), and CREATOR rebuilds
 * instances through that constructor.
 */
package app.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class BundleParcel implements Parcelable {

    public String label;
    public Bundle params;
    public Bundle state;

    public BundleParcel(Parcel in) {
        this.label = in.readString();
        this.params = in.readBundle();
        this.state = in.readBundle();
    }

    /**
     * state is left unset here, so it stays null until a caller assigns it.
     */
    public BundleParcel(String screen, Bundle params) {
        this.label = screen;
        this.params = params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeBundle(params);
        dest.writeBundle(state);
    }

    public static final Parcelable.Creator<BundleParcel> CREATOR = new Parcelable.Creator<BundleParcel>() {
        @Override
        public BundleParcel createFromParcel(Parcel in) {
            return new BundleParcel(in);
        }

        @Override
        public BundleParcel[] newArray(int size) {
            return new BundleParcel[size];
        }
    };
}
