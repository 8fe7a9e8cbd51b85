/*
 * Holds one budget parsed from JSON, including an optional purchase category and archive details,
 * and serializes it back with toJson. archiver and archivingDate stay null when absent, while name
 * and createdDate default to empty text. isSelected is neither read nor written as JSON, so it
 * only carries state set in memory.
 */
package app.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class Budget implements Serializable, JsonSerializable {

	private static final long serialVersionUID = 1L;

	public long budgetId;
	public long parentId;
	public String name;
	public String createdDate;
	public String archiver;
	public String archivingDate;
	public double value;
	public PurchaseCategory purchaseCategory;
	public boolean isInExtendedBudget;
	public boolean isSelected;

	public Budget(JSONObject json) {

		budgetId = json.optLong("id");
		parentId = json.optLong("parentId");
		name = JsonUtils.optStringOrDefault(json, "name", "");
		createdDate = JsonUtils.optStringOrDefault(json, "createdDate", "");
		archiver = JsonUtils.optStringOrNull(json, "archiver");
		archivingDate = JsonUtils.optStringOrNull(json, "archivingDate");
		value = json.optDouble("value", 0);
		JSONObject category = json.optJSONObject("purchaseCategory");
		// purchaseCategory is null when the object is missing or empty, and toJson then writes it
		// as JSONObject.NULL.
		purchaseCategory = JsonUtils.isEmptyObject(category) ? null : new PurchaseCategory(category);
		isInExtendedBudget = json.optBoolean("isInExtendedBudget");

	}

	public Calendar getArchivingCalendar() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		try {
			// A null or malformed archivingDate makes parse throw, so the calendar keeps the
			// current time and callers can't tell it apart from a real date.
			calendar.setTime(format.parse(archivingDate));
		} catch (Exception e) {
		}
		return calendar;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", budgetId);
			json.put("parentId", parentId);
			json.put("name", name);
			json.put("createdDate", createdDate);
			json.put("archiver", archiver);
			json.put("archivingDate", archivingDate);
			// org.json rejects NaN, so it is written as JSONObject.NULL instead.
			json.put("value", Double.isNaN(value) ? JSONObject.NULL : value);
			json.put("purchaseCategory", purchaseCategory == null ? JSONObject.NULL : purchaseCategory.toJson());
			json.put("isInExtendedBudget", isInExtendedBudget);
		} catch (Exception e) {
		}
		return json;
	}

}
