/*
 * Copies an Invite by passing its toJson output to the superclass constructor, then adds an isFake
 * flag that toJson writes back under the "isFake" key.
 */
package app.model;

import org.json.JSONObject;

public class InviteRow extends Invite {
    private static final long serialVersionUID = 0L;

    public boolean isFake;

    public InviteRow(Invite inv, boolean isFake) {
        super(inv.toJson());
        this.isFake = isFake;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("isFake", isFake);
        }
        catch(Exception ex) {
            //ignore
        }
        return json;
    }
}
