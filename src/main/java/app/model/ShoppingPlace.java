/*
 * A shopping location shown as a map cluster item. It is created either from raw coordinates, with
 * a degrees-and-minutes text as its name, or from JSON. Only deserialization through readObject
 * sets position, so getPosition returns null on a freshly constructed object. writeObject and
 * readObject carry the coordinates in latitude-then-longitude order.
 */
package app.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

public class ShoppingPlace implements ClusterItem, Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public transient Marker marker;
    public transient LatLng position;
    public String name;
    public String address;

    public double longitude;

    public double latitude;

    /**
     * Takes longitude first, the reverse of LatLng. For example, latitude 52.5 and longitude
     * -13.25 give "N 52°30' W 13°15'", because minutes are the fractional degrees times 60,
     * formatted with at most two decimals.
     */
    public ShoppingPlace(double longitude, double latitude) {
        StringBuilder value = new StringBuilder();
        DecimalFormat df = new DecimalFormat("###.##");

        value.append(latitude < 0 ? "S " : "N ");
        value.append((int)Math.floor(Math.abs(latitude))).append("°");
        value.append(df.format(60 * (Math.abs(latitude) - (int)Math.floor(Math.abs(latitude)))))
                .append("'");

        value.append(" ").append(longitude < 0 ? "W " : "E ");
        value.append((int)Math.floor(Math.abs(longitude))).append("°");
        value.append(df.format(60 * (Math.abs(longitude) - (int)Math.floor(Math.abs(longitude)))))
                .append("'");

        this.name = value.toString();
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Missing coordinates default to 0.0. The address comes from "formattedAddress", and toJson
     * writes it back under that same key.
     */
    public ShoppingPlace(JSONObject json) {
        name = JsonUtils.optStringOrDefault(json, "name", "");
        address = JsonUtils.optStringOrDefault(json, "formattedAddress", "");
        longitude = json.optDouble("longitude", 0.0);
        latitude = json.optDouble("latitude", 0.0);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The first readDouble is the latitude, matching writeObject and LatLng's argument order,
        // since Java evaluates arguments left to right.
        position = new LatLng(in.readDouble(), in.readDouble());
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }

    @Override
    public LatLng getPosition() {
        return position;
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
            json.put("name", name);
            json.put("formattedAddress", address);
            // The raw-coordinates constructor leaves address null, and in org.json putting null
            // removes the key, so "formattedAddress" is then missing from the output.
            json.put("longitude", longitude);
            json.put("latitude", latitude);
        }
        catch(JSONException ex) {
            //ignore
        }
        return json;
    }
}
