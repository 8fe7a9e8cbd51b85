/*
 * Describes an activity on a receipt: title, description, creation time, a type resolved from its
 * name, and executor details. toJson writes the type back as its name, so a parse followed by a
 * write keeps the same string for known types.
 */
package app.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;

/**
 * Aktywność związana z paragonem
 *
 */
public class ReceiptActivity implements Serializable, JsonSerializable {
	
	private static final long serialVersionUID = 0;
	
	/**
	 * Typ aktywności
	 */
	public int type;
	
	/**
	 * Data utworzenia
	 */
	public String createdDate;
	
	/**
	 * Tytuł
	 */
	public String title;
	
	/**
	 * Opis
	 */
	public String description;
	
	/**
	 * Dane aktywności
	 */
	public ExecutorInfo data;
	
	public ReceiptActivity(JSONObject jActivity) {
		this.title = JsonUtils.optStringOrDefault(jActivity, "title", "");
		this.description = JsonUtils.optStringOrDefault(jActivity, "description", "");
		this.createdDate = JsonUtils.optStringOrDefault(jActivity, "createdDate", "");
		
		String type = JsonUtils.optStringOrDefault(jActivity, "type", "");
		// The loop compares the name against activityTypeName of each receipt activity type and
		// stops at the first match; unknown or missing names keep the default constant 21.
		int activityType = 21;
		
		for(int i = 0; i < EnumTables.receiptActivityTypeValues().length; i++) {
			if(EnumTables.activityTypeName(EnumTables.receiptActivityTypeValues()[i]).equals(type)) {
				activityType = EnumTables.receiptActivityTypeValues()[i];
				break;
			}
		}
		
		this.type = activityType;
		
		JSONObject jContributor = jActivity.optJSONObject("data");
		// data is never null after construction; a missing object gives an ExecutorInfo built from
		// an empty one.
		this.data = JsonUtils.isEmptyObject(jContributor) ? new ExecutorInfo(new JSONObject()) : new ExecutorInfo(jContributor);
	}
	
	/**
	 * Zwraca datę utworzenia
	 */
	public Calendar getCreatedCalendar() {
		// Expects yyyy-MM-dd HH:mm:ss; an empty or malformed createdDate leaves the calendar at
		// the current time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		
		Calendar c = Calendar.getInstance();
		try {
			Date date = sdf.parse(this.createdDate);
			c.setTime(date);
		} catch(Exception e) {}
		
		return c;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			data.put("title", this.title);
			data.put("description", this.description);
			data.put("createdDate", this.createdDate);
			data.put("type", EnumTables.activityTypeName(this.type));
			data.put("data", (this.data == null) ? JSONObject.NULL : this.data.toJson());
		} catch(Exception e) {}
		return data;
	}

}
