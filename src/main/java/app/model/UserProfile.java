/*
 * Holds a user's profile: contact details, location, consent and confirmation flags, loyalty
 * points with their status levels, and the linked country, region, city, avatar, QR code, inviter
 * and currency. The JSON constructor reads sessionId itself, then parseFromJson fills everything
 * except statuses, and parseStatuses fills the level list last; parseFromJson can also be called
 * again on an existing object to refresh it. toJson writes the same keys back, turning NaN
 * coordinates into JSON null and integer codes into names through EnumTables. The helper methods
 * derive values from these fields: the status matching the points, the birth date as a Calendar,
 * detail completeness and fast access panel visibility.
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

public class UserProfile implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 0L;

    public int gender;
    public int fastAccessPanelState;
    public boolean hasPin;
    public boolean isBusinessAdministrator;
    public String email;
    public FileRef qrCode;
    public ArrayList<Level> statuses;
    public int points;
    public String address;
    public String postalCode;
    public String referralCode;
    public String sessionId;
    public boolean hasCompletedSelfInformation;
    public AccountProfile inviter;
    public double latitude;
    public double longitude;
    public int localizerState;
    public String fullName;
    public FacebookConnection social;
    public NamedEntity city;
    public Country country;
    public Country currentCountry;
    public NamedRef region;
    public boolean hasConfirmedTelephone;
    public boolean hasConfirmedEmail;
    public boolean hasAcceptedRule;
    public long id;
    public boolean isMobileFastAccessPanelEnabled;
    public FileAttachment avatar;
    public String telephone;
    public boolean hasPesel;
    public boolean hasConfirmedPesel;
    public boolean hasMarketingOffersViaSmsEnabled;
    public boolean hasMarketingOffersViaEmailEnabled;
    public String birthDate;
    public int unreadMessagesCount;

    public CurrencyDto currency;

    /**
     * Returns null only when country is null; after parseFromJson country is always a Country
     * object, so the name then comes from that object.
     */
    public String getCountryName() {
        return country == null ? null : country.name;
    }

    /**
     * Returns the first level whose inclusive min..max range contains points; for 150 points and
     * levels 0-99 and 100-199, the second one is returned. When none matches, a Level built from
     * an empty JSON object is returned. statuses must be set first, because the sessionId-only
     * constructor leaves it null.
     */
    public Level findStatusForPoints() {
        for (int i = 0; i < statuses.size(); i++) {
            if (points >= statuses.get(i).min && points <= statuses.get(i).max) {
                return statuses.get(i);
            }
        }
        return new Level(new JSONObject());
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("sessionId", sessionId);
            json.put("birthDate", birthDate);
            json.put("fullName", fullName);
            json.put("email", email);
            json.put("address", address);
            json.put("postalCode", postalCode);
            json.put("telephone", telephone);
            json.put("referralCode", referralCode);
            // NaN is written as JSON null, matching parseFromJson, which reads these keys with
            // optDoubleOrNaN.
            json.put("latitude", Double.isNaN(latitude) ? JSONObject.NULL : latitude);
            json.put("longitude", Double.isNaN(longitude) ? JSONObject.NULL : longitude);
            json.put("unreadMessagesCount", unreadMessagesCount);
            json.put("points", points);
            json.put("fastAccessPanelState", fastAccessPanelState);
            json.put("hasCompletedSelfInformation", hasCompletedSelfInformation);
            json.put("isBusinessAdministrator", isBusinessAdministrator);
            json.put("hasPin", hasPin);
            json.put("hasConfirmedEmail", hasConfirmedEmail);
            json.put("hasConfirmedTelephone", hasConfirmedTelephone);
            json.put("hasAcceptedRule", hasAcceptedRule);
            json.put("hasPesel", hasPesel);
            json.put("hasConfirmedPesel", hasConfirmedPesel);
            json.put("hasMarketingOffersViaSmsEnabled", hasMarketingOffersViaSmsEnabled);
            json.put("hasMarketingOffersViaEmailEnabled", hasMarketingOffersViaEmailEnabled);
            json.put("isMobileFastAccessPanelEnabled", isMobileFastAccessPanelEnabled);
            json.put("gender", EnumTables.genderName(gender));
            json.put("localizerState", EnumTables.localizerStateName(localizerState));
            json.put("city", city == null ? JSONObject.NULL : city.toJson());

            // Region is written inline with only id and name; a put failure inside leaves a
            // partial region object that is still stored.
            Object regionJson;
            if (region == null) {
                regionJson = JSONObject.NULL;
            } else {
                JSONObject regionObject = new JSONObject();
                try {
                    regionObject.put("id", region.id);
                    regionObject.put("name", region.name);
                } catch (JSONException e) {
                }
                regionJson = regionObject;
            }
            json.put("region", regionJson);

            json.put("country", country == null ? JSONObject.NULL : country.toJson());
            json.put("currentCountry", currentCountry == null ? JSONObject.NULL : currentCountry.toJson());

            // Social is written as a nested object whose facebook entry holds isConnected, taken
            // from the connected field.
            Object socialJson;
            if (social == null) {
                socialJson = JSONObject.NULL;
            } else {
                JSONObject socialObject = new JSONObject();
                try {
                    JSONObject facebook = new JSONObject();
                    facebook.put("isConnected", social.connected);
                    socialObject.put("facebook", facebook);
                } catch (JSONException e) {
                }
                socialJson = socialObject;
            }
            json.put("social", socialJson);

            json.put("avatar", avatar == null ? JSONObject.NULL : avatar.toJson());
            json.put("qrCode", qrCode == null ? JSONObject.NULL : qrCode.toJson());
            json.put("inviter", inviter == null ? JSONObject.NULL : inviter.toJson());
            // statuses is null on an object from the sessionId constructor until parseStatuses
            // runs, and is then written as JSON null.
            json.put("statuses", statuses == null ? JSONObject.NULL : JsonUtils.toJsonArray(statuses));
            json.put("currency", currency == null ? JSONObject.NULL : currency.toJson());
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Overwrites every field except sessionId and statuses, which the constructor and
     * parseStatuses set. Nested objects other than inviter are never left null: an absent or empty
     * one becomes an instance built from an empty JSON object.
     */
    public void parseFromJson(JSONObject data) {
        id = data.optLong("id");
        birthDate = JsonUtils.optStringOrDefault(data, "birthDate", "");
        fullName = JsonUtils.optStringOrDefault(data, "fullName", "");
        email = JsonUtils.optStringOrDefault(data, "email", "");
        address = JsonUtils.optStringOrDefault(data, "address", "");
        postalCode = JsonUtils.optStringOrDefault(data, "postalCode", "");
        telephone = JsonUtils.optStringOrDefault(data, "telephone", "");
        referralCode = JsonUtils.optStringOrDefault(data, "referralCode", "");
        latitude = JsonUtils.optDoubleOrNaN(data, "latitude");
        longitude = JsonUtils.optDoubleOrNaN(data, "longitude");
        unreadMessagesCount = data.optInt("unreadMessagesCount");

        points = data.optInt("points");
        fastAccessPanelState = data.optInt("fastAccessPanelState");
        hasCompletedSelfInformation = data.optBoolean("hasCompletedSelfInformation");
        isBusinessAdministrator = data.optBoolean("isBusinessAdministrator");
        hasPin = data.optBoolean("hasPin");
        hasConfirmedEmail = data.optBoolean("hasConfirmedEmail");
        hasConfirmedTelephone = data.optBoolean("hasConfirmedTelephone");
        hasAcceptedRule = data.optBoolean("hasAcceptedRule");
        hasPesel = data.optBoolean("hasPesel");
        hasConfirmedPesel = data.optBoolean("hasConfirmedPesel");
        hasMarketingOffersViaSmsEnabled = data.optBoolean("hasMarketingOffersViaSmsEnabled");
        hasMarketingOffersViaEmailEnabled = data.optBoolean("hasMarketingOffersViaEmailEnabled");
        isMobileFastAccessPanelEnabled = data.optBoolean("isMobileFastAccessPanelEnabled");

        // An absent gender key is passed on as the name UNKNOWN for parseGender to map.
        gender = EnumTables.parseGender(data.optString("gender", "UNKNOWN"));

        String localizerStateName = JsonUtils.optStringOrDefault(data, "localizerState", "UNKNOWN");
        // Fallback code used when the localizer state name matches none of the
        // localizerStateValues names; the loop stops at the first match.
        int state = 3;
        int i = 0;
        while (true) {
            if (i >= EnumTables.localizerStateValues().length) {
                break;
            }
            if (EnumTables.localizerStateName(EnumTables.localizerStateValues()[i]).equals(localizerStateName)) {
                state = EnumTables.localizerStateValues()[i];
                break;
            }
            i++;
        }
        localizerState = state;

        JSONObject cityData = data.optJSONObject("city");
        city = JsonUtils.isEmptyObject(cityData) ? new NamedEntity(new JSONObject()) : new NamedEntity(cityData);
        JSONObject regionData = data.optJSONObject("region");
        region = JsonUtils.isEmptyObject(regionData) ? new NamedRef(new JSONObject()) : new NamedRef(regionData);

        country = parseCountry(data.optJSONObject("country"));
        currentCountry = parseCountry(data.optJSONObject("currentCountry"));

        JSONObject socialData = data.optJSONObject("social");
        social = JsonUtils.isEmptyObject(socialData) ? new FacebookConnection(new JSONObject()) : new FacebookConnection(socialData);

        JSONObject avatarData = data.optJSONObject("avatar");
        avatar = JsonUtils.isEmptyObject(avatarData) ? new FileAttachment(new JSONObject()) : new FileAttachment(avatarData);
        JSONObject qrCodeData = data.optJSONObject("qrCode");
        qrCode = JsonUtils.isEmptyObject(qrCodeData) ? new FileRef(new JSONObject()) : new FileRef(qrCodeData);
        JSONObject inviterData = data.optJSONObject("inviter");
        // inviter is the only nested object left null when absent, so callers must check it.
        inviter = JsonUtils.isEmptyObject(inviterData) ? null : new AccountProfile(inviterData);
        JSONObject currencyData = data.optJSONObject("currency");
        // An absent or empty currency gets a CurrencyDto built with numberToBasic 100, so currency
        // is never null after parsing.
        if (JsonUtils.isEmptyObject(currencyData)) {
            // fallback currency when none is given
            JSONObject defaultCurrency = new JSONObject();
            try {
                defaultCurrency.put("numberToBasic", 100);
                defaultCurrency.put("code", "");
            } catch (Exception e) {
            }
            currency = new CurrencyDto(defaultCurrency);
        } else {
            currency = new CurrencyDto(currencyData);
        }
    }

    /**
     * Replaces statuses with a new list; a null array gives an empty list, and an entry that is
     * not a JSON object makes getJSONObject throw and is skipped.
     */
    public void parseStatuses(JSONArray statusesData) {
        ArrayList<Level> levels = new ArrayList<>();
        if (statusesData != null) {
            for (int i = 0; i < statusesData.length(); i++) {
                try {
                    levels.add(new Level(statusesData.getJSONObject(i)));
                } catch (Exception e) {
                }
            }
        }
        statuses = levels;
    }

    /**
     * Leaves every other field at its Java default, including statuses and country as null, so
     * findStatusForPoints throws until parseStatuses is called.
     */
    public UserProfile(String sessionId) {
        this.sessionId = sessionId;
    }

    public UserProfile(JSONObject data) {
        sessionId = data.optString("sessionId");
        parseFromJson(data);
        parseStatuses(data.optJSONArray("statuses"));
    }

    public final Country parseCountry(JSONObject config) {
        return (JsonUtils.isEmptyObject(config)) ? new Country(new JSONObject()) : new Country(config);
    }

    /**
     * Parses birthDate as yyyy-MM-dd in the default locale and returns null when parsing fails,
     * unlike UserActivity, which falls back to the current time.
     */
    public Calendar getBirthDateCalendar() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar date = null;
        try {
            Date d = sdf.parse(birthDate);
            date = Calendar.getInstance();
            date.setTime(d);
        } catch (Exception e) { }

        return date;
    }

    /**
     * True only when birthDate and postalCode are non-empty and gender is code 1 or 2; for
     * example, a profile with both strings set but gender 0 fails.
     */
    public boolean hasValidDetails() {
        return !TextUtils.isEmpty(birthDate) && (gender == 1 || gender == 2) && !TextUtils.isEmpty(postalCode);
    }

    /**
     * State 0 defers to isMobileFastAccessPanelEnabled, state 1 forces the panel on and every
     * other value forces it off; for example, state 2 with the flag true gives false.
     */
    public boolean isFastAccessPanelEnabled() {
        if (fastAccessPanelState == 0) {
            return isMobileFastAccessPanelEnabled;
        } else if (fastAccessPanelState == 1) {
            return true;
        } else {
            return false;
        }
    }
}
