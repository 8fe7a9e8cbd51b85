/*
 * Parses an ad action from JSON: a type name mapped to an integer constant, a raw data string, a
 * timeout and a timer-visibility flag. When the data string itself holds a non-empty JSON object,
 * it is also parsed into a nested Slide. toJson writes only the raw string, so slideData is
 * rebuilt from data on each parse.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;

public class AdsAction implements Serializable, JsonSerializable {

	private static final long serialVersionUID = 0;
	
	public int type;
	
	public String data;
	public Slide slideData;
	
	public long timeout;
	
	public boolean isTimerVisible;
	
	public AdsAction(JSONObject jAction) {
		String sType = JsonUtils.optStringOrNull(jAction, "type");
		
		// parsowanie typu akcji
		int type = 4; // domyślna akcja
		// Matches the incoming name against showActionName of each known type and stops at the
		// first match; a missing or unknown name keeps the default constant 4.
		for(int i = 0; i < EnumTables.adsActionTypeValues().length; i++) {
			if(EnumTables.showActionName(EnumTables.adsActionTypeValues()[i]).equals(sType)) {
				type = EnumTables.adsActionTypeValues()[i];
				break;
			}
		}
		
		this.type = type;
		this.data = JsonUtils.optStringOrNull(jAction, "data");
		
		Slide slideData = null;
		
		// Malformed or empty JSON in data leaves slideData null without failing the constructor;
		// for example, data "{}" keeps it null.
		if(!JsonUtils.isBlank(this.data)) {
			try {
				JSONObject jData = new JSONObject(this.data);
				if(!JsonUtils.isEmptyObject(jData)) {
					slideData = new Slide(jData);
				}
			} catch(JSONException e) {}
		}
		
		this.slideData = slideData;
		
		this.timeout = jAction.optLong("timeout", 0l);
		// A missing flag means the timer is shown, and a missing timeout reads as 0.
		this.isTimerVisible = jAction.optBoolean("isTimerVisible", true);
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", EnumTables.showActionName(this.type));
			json.put("data", this.data == null ? JSONObject.NULL : this.data);
			json.put("timeout", this.timeout);
			json.put("isTimerVisible", this.isTimerVisible);
		} catch(Exception e) {}
		return json;
	}
	
	public static AdsAction fromJson(JSONObject jObject) {
		// Returns null for a missing or empty object, so callers such as AdEntry may hold a null
		// action.
		return JsonUtils.isEmptyObject(jObject) ? null : new AdsAction(jObject);
	}
	
	public static class Slide implements Serializable, JsonSerializable {
		
		private static final long serialVersionUID = 0;
		
		public String slideId;
		public String windowName;
		public String objectId;
		public String url;
		
		public Slide(JSONObject jSlide) {
			this.slideId = JsonUtils.optStringOrNull(jSlide, "slideId");
			this.windowName = JsonUtils.optStringOrNull(jSlide, "windowName");
			this.objectId = JsonUtils.optStringOrNull(jSlide, "objectId");
			this.url = JsonUtils.optStringOrNull(jSlide, "url");
		}
		
		@Override
		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				json.put("slideId", this.slideId == null ? JSONObject.NULL : this.slideId);
				json.put("windowName", this.windowName == null ? JSONObject.NULL : this.windowName);
				json.put("objectId", this.objectId == null ? JSONObject.NULL : this.objectId);
				json.put("url", this.url == null ? JSONObject.NULL : this.url);
			} catch(Exception e) {}
			return json;
		}
		
	}
	
}
