/*
 * Holds a card's code: the raw type name, an int typeId derived from it, a value string and an
 * image FileLink. Only type, value and image are written to JSON, so typeId is worked out again
 * from type each time one is built.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;

public class LoyaltyCardCode implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public String type;
    public int typeId;
    public String value;
    public FileLink image;

    public LoyaltyCardCode(JSONObject json) {
        type = JsonUtils.optStringOrNull(json, "type");
        // typeId starts at 32 and takes the first loyaltyCardCodeTypeValues entry whose
        // barcodeTypeName equals type. A null or unmatched type keeps 32.
        typeId = 32;
        for(int i = 0; i < EnumTables.loyaltyCardCodeTypeValues().length; ++i) {
            if(EnumTables.barcodeTypeName(EnumTables.loyaltyCardCodeTypeValues()[i]).equals(type)) {
                typeId = EnumTables.loyaltyCardCodeTypeValues()[i];
                break;
            }
        }

        value = JsonUtils.optStringOrDefault(json, "value", "");
        JSONObject imageJson = json.optJSONObject("image");
        // An absent or empty image becomes a FileLink built from an empty object, so image is
        // non-null after construction.
        image = JsonUtils.isEmptyObject(imageJson) ? new FileLink(new JSONObject()) : new FileLink(imageJson);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null type is written as JSONObject.NULL, so the key is still present and type is
            // read back as null.
            json.put("type", type == null ? JSONObject.NULL : type);
            json.put("value", value);
            json.put("image", image == null ? JSONObject.NULL : image.toJson());
        }
        catch(Exception ex) {
            //ignore
        }
        return json;
    }
}
