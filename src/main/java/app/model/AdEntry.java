/*
 * Pairs a rectangular area with an optional action, building both from a JSON object and writing
 * them back under the same "definition" and "action" keys.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class AdEntry implements Serializable, JsonSerializable {

	private static final long serialVersionUID = 0;
	
	/**
	 * Definicja obszaru
	 */
	public Rectangle definition;
	
	/**
	 * Akcja
	 */
	public AdsAction action;
	
	public AdEntry(JSONObject jAdEntry) {
		JSONObject jDefinition = jAdEntry.optJSONObject("definition");
		// A missing or empty definition still yields a Rectangle built from an empty object, so
		// definition is never null after construction.
		this.definition = JsonUtils.isEmptyObject(jDefinition) ? new Rectangle(new JSONObject()) : new Rectangle(jDefinition);
		this.action = AdsAction.fromJson(jAdEntry.optJSONObject("action"));
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("definition", this.definition == null ? JSONObject.NULL : this.definition.toJson());
			json.put("action", this.action == null ? JSONObject.NULL : this.action.toJson());
		} catch(Exception e) {}
		return json;
	}
	
}
