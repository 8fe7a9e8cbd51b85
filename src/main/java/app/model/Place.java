/*
 * Represents a place parsed from JSON. Nested city, country, company, check-in info and weekly
 * hours are each built by their own type and written back through their toJson methods.
 * fromJsonString and fromJson are the null-returning entry points: blank text, invalid JSON or an
 * empty object yields null instead of an instance. Helper methods read check-in limits from the
 * social block and format the stored metre distance for display. iconResId is set to a fixed
 * drawable on every parse and is not part of the JSON form.
 */
package app.model;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;
import pl.elnezo.tapon.mobile.R;

public class Place implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 0;

    public long id;
    public NamedEntity city;
    public NamedEntity country;
    public String name;
    public String address;
    public double longitude;
    public double latitude;
    public String telephone;
    public boolean isFavourite;
    public CheckInInfo social;
    public WeeklySchedule businessHours;
    public Company company;
    public int distance;//in meters
    public int iconResId;

    public Place(JSONObject object) {
        this.id = object.optLong("id");
        // -1 marks a missing distance, which keeps it apart from a real 0 metres.
        this.distance = object.optInt("distance", -1);
        // With no default given, optDouble yields NaN when the coordinate is absent.
        this.longitude = object.optDouble("longitude");
        this.latitude = object.optDouble("latitude");
        this.isFavourite = object.optBoolean("isFavourite");
        this.name = JsonUtils.optStringOrDefault(object, "name", "");
        this.address = JsonUtils.optStringOrDefault(object, "address", "");
        this.telephone = JsonUtils.optStringOrDefault(object, "telephone", "");

        JSONObject city = object.optJSONObject("city");
        // After parsing, city, country and social are never null: an absent or empty object is replaced by
        // one built from empty JSON. businessHours, by contrast, stays null.
        this.city = JsonUtils.isEmptyObject(city) ? new NamedEntity(new JSONObject()) : new NamedEntity(city);
        JSONObject country = object.optJSONObject("country");
        this.country = JsonUtils.isEmptyObject(country) ? new NamedEntity(new JSONObject()) : new NamedEntity(country);
        // Company.fromJson receives the raw optJSONObject result, which can be null.
        this.company = Company.fromJson(object.optJSONObject("company"));
        JSONObject social = object.optJSONObject("social");
        this.social = JsonUtils.isEmptyObject(social) ? new CheckInInfo(new JSONObject()) : new CheckInInfo(social);
        JSONObject businessHours = object.optJSONObject("businessHours");
        this.businessHours = JsonUtils.isEmptyObject(businessHours) ? null : new WeeklySchedule(businessHours);

        this.iconResId = R.drawable.placeholder_logo_1;
    }

    /**
     * The constructor always fills social, so these 0 fallbacks apply only if the field is later
     * set to null.
     */
    public int getMaxCheckInDistance() {
        return social == null ? 0 : social.maximalDistanceForCheckIn;
    }

    public int getPointsCollectedInLastHour() {
        return social == null ? 0 : social.pointsCollectedInLastHour;
    }

    public static Place fromJsonString(String json) {
        Place place = null;
        // Text that isBlank accepts returns null without a parse attempt, and malformed JSON is
        // caught and also returns null.
        if (JsonUtils.isBlank(json)) {
            place = null;
        } else {
            try {
                place = fromJson(new JSONObject(json));
            } catch (JSONException ex) {
                place = null;
            }
        }
        return place;
    }

    public static Place fromJson(JSONObject object) {
        // An object that isEmptyObject reports as empty yields null, so callers must check the
        // result.
        return JsonUtils.isEmptyObject(object)
                ? null
                : new Place(object);
    }

    /**
     * There are three ranges. From 10 km up, whole kilometres are truncated (12345 gives "12 km").
     * From 100 m up to that, one decimal is shown in the default locale's format (2500 gives "2.5
     * km"). Below 100, metres are shown (50 gives "50 m"), and the -1 default for a missing
     * distance also lands in this branch.
     */
    public String getDistanceText() {
        if (distance >= 10000) {
            return String.format(Locale.getDefault(), "%d km", (int) (distance / 1_000f));
        }
        return distance >= 100
                ? String.format(Locale.getDefault(), "%.1f km", distance / 1_000f)
                : String.format(Locale.getDefault(), "%d m", distance);
    }

    /**
     * Boxes the primitive id.
     */
    public Long getId() {
        return id;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("distance", distance);
            json.put("longitude", longitude);
            json.put("latitude", latitude);
            json.put("isFavourite", isFavourite);

            json.put("name", name);
            json.put("address", address);
            json.put("telephone", telephone);

            // These null checks cover fields reassigned after construction, since a freshly parsed
            // place always has city, country and social set. businessHours can be null straight
            // from parsing and then becomes JSON null.
            json.put("city", city == null ? JSONObject.NULL : city.toJson());
            json.put("country", country == null ? JSONObject.NULL : country.toJson());
            json.put("company", company == null ? JSONObject.NULL : company.toJson());
            json.put("social", social == null ? JSONObject.NULL : social.toJson());
            json.put("businessHours", businessHours == null ? JSONObject.NULL : businessHours.toJson());
        } catch (Exception ex) {

        }
        return json;
    }

    /**
     * Only id, coordinates, name and address are carried into the ShopMapItem.
     */
    public ShopMapItem toSummary() {
        // Builds a JSON object and passes it to ShopMapItem's JSON constructor instead of setting
        // its fields directly.
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("longitude", longitude);
            object.put("latitude", latitude);
            object.put("name", name);
            object.put("address", address);
        } catch (Exception ex) {

        }
        return new ShopMapItem(object);
    }
}
