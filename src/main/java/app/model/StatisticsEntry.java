package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.JsonSerializable;

public class StatisticsEntry implements Serializable, JsonSerializable {

	private static final long serialVersionUID = 0L;
	
	public int day;
	public int dayOfWeek;
	public int month;
	public int index;
	public double value;

	/**
	 * Unlike the JSON constructor, index here is the day itself rather than day minus one.
	 */
	public StatisticsEntry(int dayOfMonth) {
		day = dayOfMonth;
		dayOfWeek = 0;
		month = 0;
		index = dayOfMonth;
		value = 0;
	}

	public StatisticsEntry(JSONObject data) {
		day = data.optInt("day");
		dayOfWeek = data.optInt("dayOfWeek");
		month = data.optInt("month");
		value = data.optDouble("value", 0d);

		// index is zero-based, taken from day if positive, else dayOfWeek if positive, else
		// month. For example, day 0 and dayOfWeek 3 give 2; all three zero give -1.
		int di = day;
		if(di<=0) {
			if(dayOfWeek>0) {
				di = dayOfWeek;
			}
			else {
				di = month;
			}
		}
		index = di - 1;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("day", day);
			json.put("dayOfWeek", dayOfWeek);
			json.put("month", month);
			json.put("value", value);
		} catch(Exception ignored) { }
		return json;
	}
}
