/*
 * Pairs a numeric id with a display name and moves it between JSON, Android Parcels and Java
 * serialization. Identity rests on the id alone: equals and hashCode ignore the name, while
 * toString shows only the name.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class NamedEntity implements Parcelable, Serializable, JsonSerializable {

    /**
     * Must read fields in the same order writeToParcel writes them, id first and then name, or the
     * values would be swapped or misread.
     */
    public NamedEntity(Parcel in) {
        id = in.readLong();
        name = in.readString();
    }

    public NamedEntity(JSONObject json) {
        id = json.optLong("id");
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
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public boolean equals(Object value) {
        // Two entities with the same id but different names are equal.
        return value == this || (value instanceof NamedEntity && id == ((NamedEntity) value).id);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does; e.g. id 5 gives 5, and
        // id 4294967296 (1L<<32) gives 4294967296 ^ 1, which casts to 1.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
    }

    public long id;
    public String name;

    private static final long serialVersionUID = 0L;

    public static final Parcelable.Creator<NamedEntity> CREATOR = new Parcelable.Creator<NamedEntity>() {

        public NamedEntity createFromParcel(Parcel in) {
            return new NamedEntity(in);
        }

        public NamedEntity[] newArray(int size) {
            return new NamedEntity[size];
        }
    };

}
