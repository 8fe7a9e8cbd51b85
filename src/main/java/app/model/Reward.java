/*
 * Models a reward read from JSON: a string id, points, name, description and nested photo, QR code
 * and company objects, written back under the same keys by toJson. Empty photo and QR code objects
 * are swapped for fresh empty JSONObjects before FileLink and FileRef are built.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;
import pl.elnezo.tapon.mobile.R;

public class Reward implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public String id;
    public int points;
    public String name;
    public String description;

    public FileLink photo;
    public FileRef qrCode;
    public Company company;

    public int imageResId;

    public Reward(JSONObject json) {
        // The id is kept as a string, defaulting to empty, unlike the numeric long ids of the
        // other models here.
        id = JsonUtils.optStringOrDefault(json, "id", "");
        points = json.optInt("points");
        name = JsonUtils.optStringOrDefault(json, "name", "");
        description = JsonUtils.optStringOrDefault(json, "description", "");

        JSONObject photoLink = json.optJSONObject("photo");
        photo = JsonUtils.isEmptyObject(photoLink) ? new FileLink(new JSONObject()) : new FileLink(photoLink);

        JSONObject qrCodeLink = json.optJSONObject("qrCode");
        qrCode = JsonUtils.isEmptyObject(qrCodeLink) ? new FileRef(new JSONObject()) : new FileRef(qrCodeLink);

        company = Company.fromJson(json.optJSONObject("company"));

        try {
            Long.valueOf(id);
        } catch (Exception e) {
        }

        // The image is a fixed placeholder resource and is never written by toJson.
        imageResId = R.drawable.placeholder_1;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("points", points);
            json.put("name", name);
            json.put("description", description);
            // Null nested objects are written as JSON null so their keys stay present.
            json.put("photo", photo == null ? JSONObject.NULL : photo.toJson());
            json.put("qrCode", qrCode == null ? JSONObject.NULL : qrCode.toJson());
            json.put("company", company == null ? JSONObject.NULL : company.toJson());
        } catch (Exception e) {
        }

        return json;
    }
}
