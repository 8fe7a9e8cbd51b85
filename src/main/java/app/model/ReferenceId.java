/*
 * Wraps the id of a related object, read from and written to the JSON key "id", with 0 when the
 * key is missing.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.JsonSerializable;

/**
 * Klasa przechowująca id powiązanego obiektu
 *
 */
public class ReferenceId implements Serializable, JsonSerializable {
	
	private static final long serialVersionUID = 0;
	
	/**
	 * ID obiektu
	 */
	public long referenceId;
	
	public ReferenceId(JSONObject jReferenceId) {
		this.referenceId = jReferenceId.optLong("id");
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			data.put("id", this.referenceId);
		} catch(Exception e) {}
		return data;
	}
	
}
