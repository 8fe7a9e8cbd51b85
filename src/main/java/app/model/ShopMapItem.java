/*
 * A shop placed on a clustered map, read from JSON. The constructor turns the latitude and
 * longitude into a LatLng that getPosition returns. Because LatLng is transient, writeObject
 * stores both coordinates after the default fields, and readObject rebuilds the LatLng from them
 * in the same order.
 */
package app.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import com.google.maps.android.clustering.ClusterItem;
import app.util.JsonSerializable;

public class ShopMapItem implements ClusterItem, Serializable, JsonSerializable {

    private static final long serialVersionUID = 0L;

    public long id;
    public double latitude;
    public double longitude;
    public String name;
    public String address;

    public transient LatLng latLng;

    public ShopMapItem(JSONObject place) {
        id = place.optLong("id");
        // optDouble without a fallback gives NaN when the key is missing or not numeric, and that
        // NaN then goes into the LatLng.
        latitude = place.optDouble("latitude");
        longitude = place.optDouble("longitude");
        name = JsonUtils.optStringOrDefault(place, "name", "");
        address = JsonUtils.optStringOrDefault(place, "address", "");

        latLng = new LatLng(latitude, longitude);
    }

    // LatLng is not serializable, so the coordinates are written after the default fields
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        // Java evaluates arguments left to right, so the first double read is the latitude,
        // matching the write order and LatLng's (latitude, longitude) order.
        latLng = new LatLng(ois.readDouble(), ois.readDouble());
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
        oos.writeDouble(latitude);
        oos.writeDouble(longitude);
    }

    @Override
    public LatLng getPosition() {
        return latLng;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            // NaN coordinates are skipped because org.json's put rejects NaN with a JSONException,
            // which would end the block before name and address are written.
            if (!Double.isNaN(this.longitude)) json.put("longitude", this.longitude);
            if (!Double.isNaN(this.latitude)) json.put("latitude", this.latitude);
            json.put("name", this.name);
            json.put("address", this.address);
        } catch (Exception ex) {
        }
        return json;
    }
}
