/*
 * Holds a rectangle's position and size, read from JSON doubles narrowed to float with missing
 * keys giving 0.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.JsonSerializable;

public class Rectangle implements Serializable, JsonSerializable {

	private static final long serialVersionUID = 0L;

	public float posX;
	public float posY;
	public float width;
	public float height;

	public Rectangle(JSONObject json) {
		posX = (float) json.optDouble("x", 0);
		posY = (float) json.optDouble("y", 0);
		width = (float) json.optDouble("width", 0);
		height = (float) json.optDouble("height", 0);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// The floats widen back to double here, so 0.1 in the input comes out as
			// 0.10000000149011612.
			json.put("x", posX);
			json.put("y", posY);
			json.put("width", width);
			json.put("height", height);
		} catch (Exception e) {
		}
		return json;
	}

}
