/*
 * Reads a promotional coupon from JSON. The text "type" is turned into an int through EnumTables,
 * and the code's url and value are flattened into two strings. cover, image and company are never
 * null after construction, because empty input builds them from an empty JSONObject. identifier is
 * derived from title, category name and company name. It is not written by toJson, but is rebuilt
 * from those parts whenever the JSON is read again.
 */
package app.model;

import static app.json.JsonUtils.isEmptyObject;
import static app.json.JsonUtils.optStringOrDefault;

import java.io.Serializable;

import org.json.JSONObject;

import app.data.EnumTables;
import app.util.JsonSerializable;

public class PromotionalCoupon implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public PromotionalCoupon(JSONObject json) {
        // type
        String name = optStringOrDefault(json, "type", "");
        // 4 is kept when "type" is missing or matches no name. Otherwise the first value whose
        // name equals the text wins.
        int value = 4;
        for (int i = 0; i < EnumTables.promotionalCouponTypeValues().length; i++) {
            // Names are compared with EnumTables.mediaTypeName, the same function toJson uses to
            // write "type". A value written out therefore reads back as the same value.
            if (EnumTables.mediaTypeName(EnumTables.promotionalCouponTypeValues()[i]).equals(name)) {
                value = EnumTables.promotionalCouponTypeValues()[i];
                break;
            }
        }
        this.type = value;

        this.title = optStringOrDefault(json, "title", "");

        JSONObject jsonCategory = json.optJSONObject("category");
        this.categoryName = isEmptyObject(jsonCategory) ? "" : optStringOrDefault(jsonCategory, "name", "");

        this.endDate = optStringOrDefault(json, "endDate", "");
        this.url = optStringOrDefault(json, "url", "");

        // The code's url and value both come from the "code" object, and each is an empty string
        // when that object is empty.
        JSONObject jsonURL = json.optJSONObject("code");
        this.codeUrl = isEmptyObject(jsonURL) ? "" : optStringOrDefault(jsonURL, "url", "");

        JSONObject jsonValue = json.optJSONObject("code");
        this.codeValue = isEmptyObject(jsonValue) ? "" : optStringOrDefault(jsonValue, "value", "");

        // cover
        JSONObject jsonCover = json.optJSONObject("cover");
        this.cover = (isEmptyObject(jsonCover)) ? (new Image(new JSONObject())) : (new Image(jsonCover));

        // image
        JSONObject jsonImage = json.optJSONObject("image");
        this.image = (isEmptyObject(jsonImage)) ? (new Link(new JSONObject())) : (new Link(jsonImage));

        // company
        JSONObject jsonCompany = json.optJSONObject("company");
        this.company = (isEmptyObject(jsonCompany)) ? (new Merchant(new JSONObject())) : (new Merchant(jsonCompany));

        // The three parts are joined without a separator. For example, title "A", category "B" and
        // company name "C" give "ABC".
        this.identifier = this.title + this.categoryName + this.company.name;
    }

    public int type;
    public String title;
    public String categoryName;
    public String endDate;
    public String url;

    public String codeUrl;
    public String codeValue;

    public Image cover;
    public Link image;
    public Merchant company;

    public String identifier;

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // category and code are always written as objects, even when their strings are empty.
            // The constructor therefore reads them back as the same empty strings.
            json.put("title", this.title);
            JSONObject jsonCategory = new JSONObject();
            jsonCategory.put("name", this.categoryName);
            json.put("category", jsonCategory);
            json.put("endDate", this.endDate);
            json.put("url", this.url);
            JSONObject jsonCode = new JSONObject();
            jsonCode.put("url", this.codeUrl);
            jsonCode.put("value", this.codeValue);
            json.put("code", jsonCode);
            json.put("type", EnumTables.mediaTypeName(this.type));
            json.put("cover", ((this.cover == null) ? (JSONObject.NULL) : (this.cover.toJson())));
            json.put("image", ((this.image == null) ? (JSONObject.NULL) : (this.image.toJson())));
            json.put("company", ((this.company == null) ? (JSONObject.NULL) : (this.company.toJson())));
        }
        catch (Exception ex) {
            // suppress
        }
        return json;
    }
}
