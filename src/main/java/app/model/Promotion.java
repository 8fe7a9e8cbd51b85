/*
 * Holds one promotion read from JSON: points, planned sales, flags, text, three date strings, a QR
 * FileRef, a photo FileLink, an optional company and shop, a shop count and a list of
 * PromotionBonus entries. parse wraps the constructor and returns null for blank, malformed or
 * empty input. Dates stay as raw strings and are parsed into Calendars on demand. toJson stores
 * numberOfShops inside the company object, which is where the constructor reads it back when no
 * relatedShops array is present.
 */
package app.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;
import pl.elnezo.tapon.mobile.R;

public class Promotion implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public long id;

    public int points;
    public int plannedSalesQuantity;

    public boolean isActive;
    public boolean isFavourite;

    public String name;
    public String description;

    public String startDate;
    public String saleStartDate;
    public String stopDate;
    public FileRef qrCode;
    public FileLink photo;

    public Company company;
    public Place shop;
    public int numberOfShops;

    public ArrayList<PromotionBonus> bonuses;

    public int placeholderRes;

    public Promotion(JSONObject json) {
        id = json.optLong("id", 0L);

        points = json.optInt("points", 0);
        plannedSalesQuantity = json.optInt("plannedSalesQuantity", 0);

        isActive = json.optBoolean("isActive");
        isFavourite = json.optBoolean("isFavourite");

        // Name and description pass through JsonUtils.defaultIfBlank with "" as the fallback.
        name = JsonUtils.defaultIfBlank(json.optString("name", ""), "");
        description = JsonUtils.defaultIfBlank(json.optString("description", ""), "");

        // optString without a fallback gives "" in org.json for a missing key, so all three dates
        // end up as strings, possibly empty.
        startDate = json.optString("startDate");
        saleStartDate = json.optString("saleStartDate");
        stopDate = json.optString("stopDate", "");

        JSONObject qrCodeJson = json.optJSONObject("qrCode");
        // qrCode and photo are never null after construction, because an absent or empty object
        // becomes an instance built from an empty JSONObject.
        qrCode = JsonUtils.isEmptyObject(qrCodeJson) ? new FileRef(new JSONObject()) : new FileRef(qrCodeJson);

        JSONObject photoJson = json.optJSONObject("photo");
        photo = JsonUtils.isEmptyObject(photoJson) ? new FileLink(new JSONObject()) : new FileLink(photoJson);

        //place
        company = Company.fromJson(json.optJSONObject("company"));
        // company and shop come from their fromJson factories and may be null. toJson handles both
        // cases.
        shop = Place.fromJson(json.optJSONObject("shop"));
        //number of shops of the company
        JSONObject companyJson = json.optJSONObject("company");
        int shopsCount = 0;

        // relatedShops takes priority: an array of 4 gives 4 even if numberOfShops says 7. Without
        // the array, numberOfShops is read, and without a company object the count is 0.
        if(companyJson != null) {
            JSONArray shops = companyJson.optJSONArray("relatedShops");
            shopsCount = shops != null ? shops.length() : companyJson.optInt("numberOfShops");
        }
        numberOfShops = shopsCount;

        JSONArray bonusesJson = json.optJSONArray("bonuses");
        ArrayList<PromotionBonus> collection = new ArrayList<>();
        if(bonusesJson != null) {
            for(int i = 0; i < bonusesJson.length(); ++i) {
                try {
                    // An entry that is not an object, or whose constructor throws, is skipped, so
                    // bonuses can hold fewer items than the array.
                    collection.add(new PromotionBonus(bonusesJson.getJSONObject(i)));
                }
                catch(Exception ex) {
                    //ignore
                }
            }
        }
        // bonuses is never null after construction; with no array it is an empty list.
        bonuses = collection;

        // Always the same drawable resource. It is not written to JSON.
        placeholderRes = R.drawable.placeholder_1;
    }

    public static Promotion parse(String raw) {
        if(JsonUtils.isBlank(raw))
            return null;

        try {
            JSONObject json = new JSONObject(raw);
            // An empty object returns null rather than a promotion full of defaults.
            return JsonUtils.isEmptyObject(json) ? null : new Promotion(json);
        }
        catch(JSONException ex) {
            return null;
        }
    }

    public String getImageUrl(int width) {
        // photo is non-null after the constructor, so this needs no null check unless the field is
        // later set to null.
        return photo.getShowUrlWithWidth(width);
    }

    public Calendar getSaleStartCalendar() {
        // If saleStartDate is empty or in another layout, parsing fails silently and the Calendar
        // holds the current time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar startCal = Calendar.getInstance();
        try {
            startCal.setTime(sdf.parse(saleStartDate));
        } catch (Exception e) {
            //ignore
        }
        return startCal;
    }

    public Calendar getStopCalendar() {
        // Works like getSaleStartCalendar, so a missing stopDate yields the current time, not an
        // open end.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar stopCal = Calendar.getInstance();
        try {
            stopCal.setTime(sdf.parse(stopDate));
        } catch (Exception e) {
            //ignore
        }
        return stopCal;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("points", points);
            json.put("plannedSalesQuantity", plannedSalesQuantity);
            json.put("isActive", isActive);
            json.put("isFavourite", isFavourite);
            json.put("name", name);
            json.put("description", description);
            json.put("startDate", startDate);
            json.put("saleStartDate", saleStartDate);
            json.put("stopDate", stopDate);
            json.put("qrCode", qrCode == null ? JSONObject.NULL : qrCode.toJson());
            json.put("photo", photo == null ? JSONObject.NULL : photo.toJson());

            // numberOfShops goes into the company object, matching where the constructor reads it.
            // With no company, the count is not written at all.
            JSONObject companyJson = company == null ? null : company.toJson();
            if(companyJson != null)
                companyJson.put("numberOfShops", numberOfShops);

            json.put("company", companyJson == null ? JSONObject.NULL : companyJson);
            json.put("shop", shop == null ? JSONObject.NULL : shop.toJson());
            // A null list is written as JSONObject.NULL. Otherwise JsonUtils.toJsonArray converts
            // the bonuses.
            json.put("bonuses", bonuses == null ? JSONObject.NULL : JsonUtils.toJsonArray(bonuses));
        }
        catch(Exception ex) {
            //ignore
        }
        return json;
    }
}
