/*
 * Wraps a UserActivity with an isFake flag. The copy is rebuilt from the source's JSON, and toJson
 * adds the flag to the parent's output under the key isFake.
 */
package app.model;

import org.json.JSONObject;

public class UserActivityRow extends UserActivity {
    private static final long serialVersionUID = 0L;

    public boolean isFake;

    public UserActivityRow(UserActivity file, boolean isFake) {
        super(file.toJson());
        this.isFake = isFake;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("isFake", isFake);
        } catch (Exception e) {
        }
        return json;
    }
}
