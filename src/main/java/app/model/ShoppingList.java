/*
 * Models a shopping list parsed from JSON, with a period type resolved by name, an optional
 * reminder holding a date string and a place, and lists of items and sharing members. fromJson and
 * parse wrap the constructor and return null for blank, unparseable or empty input. Helper methods
 * answer questions about the items, members and reminder, and toJson writes everything back under
 * the same keys, always emitting a reminder object.
 */
package app.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;

public class ShoppingList implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public long id;
    public int periodType;
    public double expectedTotalPurchaseAmount;
    public String updateDate;
    public String name;
    public boolean owner;
    public boolean closed;
    public boolean archived;
    public String reminderDate;
    public double longitude;
    public double latitude;
    public ArrayList<ListItem> items;
    public ArrayList<Member> sharedWith;

    public ShoppingList(JSONObject json) {
        id = json.optLong("id");

        // Falls back to the fifth period type when the name is not recognised
        int periodType = 5;
        // optStringOrNull may return null; equals(null) is false by contract, so a missing
        // periodType leaves the default.
        String periodTypeName = JsonUtils.optStringOrNull(json, "periodType");
        for (int i = 0; i < EnumTables.getShoppingListPeriodTypes().length; i++) {
            if (EnumTables.pinValidityName(EnumTables.getShoppingListPeriodTypes()[i]).equals(periodTypeName)) {
                periodType = EnumTables.getShoppingListPeriodTypes()[i];
                break;
            }
        }
        this.periodType = periodType;

        expectedTotalPurchaseAmount = json.optDouble("expectedTotalPurchaseAmount", 0d);
        updateDate = JsonUtils.optStringOrNull(json, "updateDate");

        name = JsonUtils.optStringOrDefault(json, "name", "");

        owner = json.optBoolean("isOwner");
        closed = json.optBoolean("isClosed");

        // Stays null when the reminder object is empty; otherwise it holds the atDate string that
        // getReminderCalendar later parses.
        reminderDate = (JsonUtils.isEmptyObject(json.optJSONObject("reminder"))) ? null : JsonUtils.optStringOrNull(json.optJSONObject("reminder"), "atDate");

        // Coordinates are NaN unless both reminder and its atPlace are non-empty; a missing
        // longitude or latitude key also gives NaN, since optDouble without a default returns NaN.
        // hasLocation and toJson treat NaN as no place.
        longitude = (JsonUtils.isEmptyObject(json.optJSONObject("reminder")) || JsonUtils.isEmptyObject(json.optJSONObject("reminder").optJSONObject("atPlace"))) ? Double.NaN : json.optJSONObject("reminder").optJSONObject("atPlace").optDouble("longitude");
        latitude = (JsonUtils.isEmptyObject(json.optJSONObject("reminder")) || JsonUtils.isEmptyObject(json.optJSONObject("reminder").optJSONObject("atPlace"))) ? Double.NaN : json.optJSONObject("reminder").optJSONObject("atPlace").optDouble("latitude");

        JSONArray itemsArray = json.optJSONArray("items");
        ArrayList<ListItem> items = new ArrayList<>();
        if (!JsonUtils.isEmptyArray(itemsArray)) {
            // A non-object entry makes getJSONObject throw, and exceptions from ListItem are
            // caught too; either way that entry is dropped and the rest still load, so items can
            // be shorter than the array.
            for (int i = 0; i < itemsArray.length(); i++) {
                try {
                    JSONObject item = itemsArray.getJSONObject(i);
                    items.add(new ListItem(item));
                } catch (Exception e) {
                }
            }
        }
        this.items = items;

        JSONArray membersArray = json.optJSONArray("sharedWith");
        ArrayList<Member> members = new ArrayList<>();
        if (!JsonUtils.isEmptyArray(membersArray)) {
            for (int i = 0; i < membersArray.length(); i++) {
                try {
                    JSONObject member = membersArray.getJSONObject(i);
                    members.add(new Member(member));
                } catch (Exception e) {
                }
            }
        }
        // Both lists are always assigned here, so the helper methods can iterate them on freshly
        // parsed instances without null checks.
        sharedWith = members;
    }

    public static ShoppingList fromJson(String json) {
        if (!JsonUtils.isBlank(json)) {
            try {
                return parse(new JSONObject(json));
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns null for an object isEmptyObject treats as empty instead of building a list with
     * all-default fields.
     */
    public static ShoppingList parse(JSONObject json) {
        if (JsonUtils.isEmptyObject(json)) {
            return null;
        }
        return new ShoppingList(json);
    }


    public int countCompletedItems() {
        int c = 0;

        for (ListItem i : items) {
            if (i.isPurchased) {
                c++;
            }
        }

        return c;
    }

    /**
     * Parses reminderDate with pattern yyyy-MM-dd HH:mm:ss in the device's default locale and time
     * zone; returns null when reminderDate is null or empty, or when parsing throws.
     */
    public Calendar getReminderCalendar() {
        Calendar c = null;

        if (!TextUtils.isEmpty(reminderDate)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date date = sdf.parse(reminderDate);
                c = Calendar.getInstance();
                c.setTime(date);
            } catch (Exception ex) {
                c = null;
            }
        }

        return c;
    }

    public boolean hasLocation() {
        return (!Double.isNaN(longitude)) && (!Double.isNaN(latitude));
    }

    /**
     * Keeps only members whose isOwner flag is false, so the owner's own entry is left out.
     */
    public ArrayList<Member> listActiveShares() {
        ArrayList<Member> active = new ArrayList<>();

        for (Member m : sharedWith) {
            if (!m.isOwner) {
                active.add(m);
            }
        }

        return active;
    }

    /**
     * An empty list counts as pending and returns true; otherwise the result is true only while at
     * least one item is unpurchased.
     */
    public boolean hasPendingItems() {
        if (items.isEmpty()) {
            return true;
        }

        for (ListItem item : items) {
            if (!item.isPurchased) {
                return true;
            }
        }

        return false;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("periodType", EnumTables.pinValidityName(periodType));
            json.put("expectedTotalPurchaseAmount", expectedTotalPurchaseAmount);
            json.put("updateDate", updateDate == null ? JSONObject.NULL : updateDate);
            json.put("name", name);
            json.put("isOwner", owner);
            json.put("isClosed", closed);
            json.put("items", items == null ? JSONObject.NULL : JsonUtils.toJsonArray(items));
            json.put("sharedWith", sharedWith == null ? JSONObject.NULL : JsonUtils.toJsonArray(sharedWith));

            // The reminder object is always written: atDate becomes JSON null when unset, and
            // atPlace is a nested object only when both coordinates are numbers, otherwise JSON
            // null.
            JSONObject reminderObject = new JSONObject();
            reminderObject.put("atDate", reminderDate == null ? JSONObject.NULL : reminderDate);
            JSONObject atPlaceObject = null;
            if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                atPlaceObject = new JSONObject();
                atPlaceObject.put("latitude", latitude);
                atPlaceObject.put("longitude", longitude);
            }
            reminderObject.put("atPlace", atPlaceObject == null ? JSONObject.NULL : atPlaceObject);
            json.put("reminder", reminderObject);
        } catch (Exception e) {
        }

        return json;
    }
}
