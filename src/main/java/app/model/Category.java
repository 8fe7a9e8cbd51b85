/*
 * Holds a category's id and name, reads them from JSON and writes them back; identity rests on id
 * alone.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class Category implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public long id;
    public String name;

    /**
     * UI state only: never read from or written to JSON, but kept by the copy constructor.
     */
    public boolean selected;

    public Category(JSONObject json) {
        this.id = json.optLong("id", 0);
        this.name = JsonUtils.defaultIfBlank(json.optString("name", ""), "");
    }

    public Category(Category category) {
        this.id = category.id;
        this.name = category.name;
        this.selected = category.selected;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            result.put("id", this.id);
            result.put("name", this.name);
        }
        catch (Exception ex) {
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Two categories with the same id are equal whatever their names or selected state.
        return (o == this) || (o instanceof Category && this.id == ((Category)o).id);
    }

    @Override
    public int hashCode() {
        // Same folding as Long.hashCode, so it agrees with the id-only equals.
        return (int)(id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return name;
    }
}
