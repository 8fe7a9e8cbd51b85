/*
 * An id and name pair that can be read from JSON, written back to JSON, and passed through an
 * Android Parcel. The parcel constructor reads the fields in the same order that writeToParcel
 * writes them.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class NamedRef implements Parcelable, Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public long id;
    public String name;

    public NamedRef(JSONObject json) {
        super();
        id = json.optLong("id");
        // A missing "name" reaches defaultIfBlank as "", with "" as its fallback.
        name = JsonUtils.defaultIfBlank(json.optString("name", ""), "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
        } catch (JSONException ex) {
        }
        return json;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes a long and then a string; NamedRef(Parcel) must read them in this order, or the
        // fields would be misread.
        out.writeLong(id);
        out.writeString(name);
    }

    /**
     * Parcelable requires this static CREATOR so Android can rebuild instances from a Parcel, here
     * through the parcel constructor.
     */
    public static final Parcelable.Creator<NamedRef> CREATOR = new Parcelable.Creator<NamedRef>() {
        @Override
        public NamedRef createFromParcel(Parcel in) {
            return new NamedRef(in);
        }

        @Override
        public NamedRef[] newArray(int size) {
            return new NamedRef[size];
        }
    };

    public NamedRef(Parcel in) {
        id = in.readLong();
        name = in.readString();
    }
}
