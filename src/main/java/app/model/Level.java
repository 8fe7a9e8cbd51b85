/*
 * Describes one level with an id, a name, a description, a type string, an integer range from min
 * to max and a profits flag, built from JSON and written back under the same keys. The type is
 * kept as the raw string, and getTypeId maps it to an integer through EnumTables on each call.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.EnumTables;
import app.util.JsonSerializable;

public class Level implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public long id;

    public String name;
    public String description;
    public String type;

    public int min, max;

    public boolean hasProfits;

    /**
     * Walks EnumTables.levelTypeValues() and returns the first value whose loyaltyProgramName
     * equals type. When no entry matches it returns 1.
     */
    public int getTypeId() {
        String typeName = type;
        for(int i = 0; i < EnumTables.levelTypeValues().length; ++i) {
            if(EnumTables.loyaltyProgramName(EnumTables.levelTypeValues()[i]).equals(typeName))
                return EnumTables.levelTypeValues()[i];
        }
        return 1;
    }

    public Level(JSONObject json) {
        id = json.optLong("id", 0L);
        name = json.optString("name", "");
        description = json.optString("description", "");
        type = json.optString("type", "");

        min = json.optInt("min", 0);
        // An absent max means no upper bound. With neither key present, the level spans 0 up to
        // Integer.MAX_VALUE.
        max = json.optInt("max", Integer.MAX_VALUE);

        hasProfits = json.optBoolean("hasProfits");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("description", description);
            json.put("type", type);
            json.put("min", min);
            json.put("max", max);
            json.put("hasProfits", hasProfits);
        }
        catch(JSONException ex) {
            //ignore
        }
        return json;
    }
}
