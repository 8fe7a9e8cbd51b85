/*
 * Carries a message with an action type, object id, window name and raw data, parsed from JSON or
 * a JSON string and written back with the action as its name. Helpers turn the data into a
 * JSONObject and the object id into a number.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;

public class TapOnMessage implements Serializable, JsonSerializable {
	
	private static final long serialVersionUID = 0;
	
	public long taponMessageId;
	public String windowName;
	public int actionType;
	public String objectId;
	public String data;
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("action", EnumTables.tapOnNotifyTypeName(actionType));
			json.put("objectId", objectId == null ? JSONObject.NULL : objectId);
			json.put("taponMessageId", taponMessageId);
			json.put("windowName", windowName == null ? JSONObject.NULL : windowName);
			json.put("data", data == null ? JSONObject.NULL : data);
		} catch(Exception e) {}
		return json;
	}
	
	public TapOnMessage(JSONObject json) {
		if(json != null) {
			this.actionType = EnumTables.parseTapOnNotifyType(json.optString("action"));
			this.objectId = JsonUtils.optStringOrNull(json, "objectId");
			this.taponMessageId = json.optLong("taponMessageId");
			// optString gives an empty string for a missing window, whereas a null input leaves it
			// null.
			this.windowName = json.optString("windowName");
			this.data = JsonUtils.optStringOrNull(json, "data");
		} else {
			// A null input yields the default action constant 9 and empty fields.
			this.actionType = 9;
			this.data = null;
			this.objectId = null;
			this.taponMessageId = 0;
			this.windowName = null;
		}
	}
	
	public static TapOnMessage fromJsonString(String jsonString) {
		// Blank, malformed or empty-object strings all give null.
		if(JsonUtils.isBlank(jsonString)) return null;
		
		try {
			return fromJson(new JSONObject(jsonString));

		} catch(JSONException e) {}
		
		return null;
	}
	
	public static TapOnMessage fromJson(JSONObject jMessage) {
		return JsonUtils.isEmptyObject(jMessage) ? null : new TapOnMessage(jMessage);
	}
	
	public JSONObject getDataJson() {
		try {
			// Returns null when data is absent or is not a JSON object.
			return new JSONObject(this.data);
		} catch(Exception e) {}
		return null;
	}
	
	public long getObjectIdLong() {
		try {
			// For example, "42" gives 42, while null or "abc" gives 0.
			return Long.valueOf(this.objectId);
		} catch(Exception e) {}
		return 0;
	}
	
}
