/*
 * Models a prize read from JSON: scalar fields, a type resolved by name through EnumTables, and
 * nested photo, QR code and company objects. fromJson parses a raw string and returns null instead
 * of throwing. toJson writes the same keys back, turning the numeric type into its name again. The
 * drawable resource id is set locally and is not part of the JSON.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;
import pl.elnezo.tapon.mobile.R;

public class Prize implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public long id;
    public int points;
    public boolean exchangeableRemotely;
    public boolean exchangeableLocally;
    public boolean exchangeableLocallyViaMobileDevice;
    public boolean hasDeliveryToHome;
    public boolean hasDeliveryToShop;
    public double value;
    public int type;
    public String name;
    public String description;

    public FileLink photo;
    public FileRef qrCode;
    public Company company;

    public int imageResId;

    public Prize(JSONObject json) {
        id = json.optLong("id");
        points = json.optInt("points");
        exchangeableRemotely = json.optBoolean("isExchangeableRemotely");
        exchangeableLocally = json.optBoolean("isExchangeableLocally");
        exchangeableLocallyViaMobileDevice = json.optBoolean("isExchangeableLocallyViaUserMobileDevice");
        hasDeliveryToHome = json.optBoolean("hasDeliveryToHome");
        hasDeliveryToShop = json.optBoolean("hasDeliveryToShop");
        value = json.optDouble("value", 0d);
        name = JsonUtils.optStringOrDefault(json, "name", "");
        description = JsonUtils.optStringOrDefault(json, "description", "");

        // Falls back to the first prize type when the name is not recognised
        int type = 1;
        // Each candidate from getPrizeTypes is turned into a name with paymentModeName and
        // compared with this string; the first equal name wins and stops the loop, and with no
        // equal name the default is kept.
        String typeName = json.optString("type", "");
        for (int i = 0; i < EnumTables.getPrizeTypes().length; i++) {
            if (EnumTables.paymentModeName(EnumTables.getPrizeTypes()[i]).equals(typeName)) {
                type = EnumTables.getPrizeTypes()[i];
                break;
            }
        }
        this.type = type;

        JSONObject photoLink = json.optJSONObject("photo");
        // When isEmptyObject reports the photo object empty, FileLink gets a fresh empty
        // JSONObject instead; qrCode follows the same pattern with FileRef.
        photo = JsonUtils.isEmptyObject(photoLink) ? new FileLink(new JSONObject()) : new FileLink(photoLink);

        JSONObject qrCodeLink = json.optJSONObject("qrCode");
        qrCode = JsonUtils.isEmptyObject(qrCodeLink) ? new FileRef(new JSONObject()) : new FileRef(qrCodeLink);

        // Company.fromJson may leave company null; toJson writes JSON null in that case.
        company = Company.fromJson(json.optJSONObject("company"));

        imageResId = R.drawable.placeholder_1;
    }

    /**
     * Returns null when the string is blank, is not valid JSON, or parses to an object
     * isEmptyObject treats as empty; otherwise builds a Prize from the parsed object.
     */
    public static Prize fromJson(String json) {
        Prize result = null;
        if (!JsonUtils.isBlank(json)) {
            try {
                JSONObject data = new JSONObject(json);
                if (!JsonUtils.isEmptyObject(data)) {
                    result = new Prize(data);
                }
            } catch (JSONException e) {
            }
        }

        return result;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("points", points);
            json.put("isExchangeableRemotely", exchangeableRemotely);
            json.put("isExchangeableLocally", exchangeableLocally);
            json.put("isExchangeableLocallyViaUserMobileDevice", exchangeableLocallyViaMobileDevice);
            json.put("hasDeliveryToHome", hasDeliveryToHome);
            json.put("hasDeliveryToShop", hasDeliveryToShop);
            json.put("value", value);
            // The type goes out as its name so the constructor's name lookup can resolve it again
            // on the next read.
            json.put("type", EnumTables.paymentModeName(type));
            json.put("name", name);
            json.put("description", description);
            json.put("photo", photo == null ? JSONObject.NULL : photo.toJson());
            json.put("qrCode", qrCode == null ? JSONObject.NULL : qrCode.toJson());
            json.put("company", company == null ? JSONObject.NULL : company.toJson());
        } catch (Exception e) {
        }

        return json;
    }
}
