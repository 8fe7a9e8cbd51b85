package app.util;

import org.json.JSONObject;

/**
 * An object that can write itself as a JSON object.
 */
public interface JsonSerializable {
	JSONObject toJson();
}
