/*
 * Parses executor details from JSON, taking availability and the object id from a nested "object"
 * member and rebuilding that member in toJson.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class ExecutorInfo implements Serializable, JsonSerializable {

	private static final long serialVersionUID = 0L;

	public String executor;
	public boolean isExecutor;
	public boolean isAvailable;
	public long objectId;

	public ExecutorInfo(JSONObject data) {
		executor = JsonUtils.optStringOrDefault(data, "executor", "");
		isExecutor = data.optBoolean("isExecutor");
		JSONObject object = data.optJSONObject("object");
		// isAvailable and objectId both come from the same "object" member. Without it they stay
		// false and 0.
		isAvailable = JsonUtils.isEmptyObject(object) ? false : object.optBoolean("isAvailable");
		JSONObject offer = data.optJSONObject("object");
		objectId = JsonUtils.isEmptyObject(offer) ? 0 : offer.optLong("id");
	}

	@Override
	public JSONObject toJson() {

		JSONObject json = new JSONObject();
		try {
			json.put("executor", executor);
			json.put("isExecutor", isExecutor);
			json.put("isAvailable", isAvailable);
			// An objectId of 0 writes "object" as null, so availability is then kept only at the
			// top level, which the constructor does not read.
			if (objectId != 0) {
				JSONObject object = new JSONObject();
				object.put("id", objectId);
				object.put("isAvailable", isAvailable);
				json.put("object", object);
			} else {
				json.put("object", JSONObject.NULL);
			}
		} catch (Exception e) {
		}
		return json;

	}

}
