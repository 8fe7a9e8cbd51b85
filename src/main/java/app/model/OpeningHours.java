/*
 * Holds opening and closing hours as strings, read from and written to JSON under matching keys.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

/**
 * Godziny otwarcia i zamknięcia
 *
 */
public class OpeningHours implements Serializable, JsonSerializable {
	
	private static final long serialVersionUID = 0;
	
	/**
	 * Godzina otwarcia
	 */
	public String openingHours;
	
	/**
	 * Godzina zamknięcia
	 */
	public String closingHours;
	
	public OpeningHours(JSONObject jOpeningHours) {
		// Missing values become empty strings, never null.
		this.openingHours = JsonUtils.optStringOrDefault(jOpeningHours, "openingHours", "");
		this.closingHours = JsonUtils.optStringOrDefault(jOpeningHours, "closingHours", "");
	}
	
	public static OpeningHours fromJson(JSONObject json) {
		// A missing or empty object yields null, so callers get no instance rather than one with
		// empty hours.
		if(JsonUtils.isEmptyObject(json)) return null;
		else return new OpeningHours(json);
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			data.put("openingHours", this.openingHours);
			data.put("closingHours", this.closingHours);
		} catch(Exception e) {}
		return data;
	}
	
}
