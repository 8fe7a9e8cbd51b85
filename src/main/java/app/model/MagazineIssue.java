/*
 * Describes a magazine issue with its id, dates, description, name and cover page, read from and
 * written to JSON, and turns its date strings into Calendar values.
 */
package app.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

/**
 * Informacja o wydaniu magazynu
 *
 */
public class MagazineIssue implements Serializable, JsonSerializable {

	private static final long serialVersionUID = 0;
	
	/**
	 * ID wydania
	 */
	public String issueId;
	
	/**
	 * Data rozpoczęcia
	 */
	public String startDate;
	
	/**
	 * Data zakończenia
	 */
	public String stopDate;
	
	/**
	 * Opis
	 */
	public String issueDescription;
	
	/**
	 * Nazwa wydania magazynu
	 */
	public String issueName;
	
	/**
	 * Strona okładkowa
	 */
	public CoverPage cover;
	
	public MagazineIssue(JSONObject jIssue) {
		// Every string defaults to empty, so none of them is null after construction; the JSON key
		// "id" maps to issueId.
		this.issueId = JsonUtils.optStringOrDefault(jIssue, "id", "");
		this.startDate = JsonUtils.optStringOrDefault(jIssue, "startDate", "");
		this.stopDate = JsonUtils.optStringOrDefault(jIssue, "stopDate", "");
		this.issueDescription = JsonUtils.optStringOrDefault(jIssue, "description", "");
		this.issueName = JsonUtils.optStringOrDefault(jIssue, "name", "");
		
		JSONObject jCover = jIssue.optJSONObject("cover");
		// A missing or empty cover still yields a CoverPage built from an empty object, whose
		// buildImageUrl then returns null.
		this.cover = JsonUtils.isEmptyObject(jCover) ? new CoverPage(new JSONObject()) : new CoverPage(jCover);
	}

	/**
	 * Konwersja daty rozpoczęcia na kalendarz
	 */
	public Calendar getStartCalendar() {
		// Dates are parsed with the yyyy-MM-dd pattern, giving midnight of that day in the default
		// time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		
		Calendar calendar = Calendar.getInstance();
		// If parsing fails, for example on the empty default, the calendar keeps the current time
		// instead.
		try {
			Date date = sdf.parse(this.startDate);
			calendar.setTime(date);
		} catch(Exception e) {}
		
		return calendar;
	}	
	
	/**
	 * Konwersja daty zakończenia na kalendarz
	 */
	public Calendar getStopCalendar() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		
		// As in getStartCalendar, an unparsable stopDate yields the current time.
		Calendar calendar = Calendar.getInstance();
		try {
			Date date = sdf.parse(this.stopDate);
			calendar.setTime(date);
		} catch(Exception e) {}
		
		return calendar;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			data.put("id", this.issueId);
			data.put("startDate", this.startDate);
			data.put("stopDate", this.stopDate);
			data.put("description", this.issueDescription);
			data.put("name", this.issueName);
			data.put("cover", (this.cover == null) ? JSONObject.NULL : this.cover.toJson());
		} catch(Exception e) {}
		
		return data;
	}
	
}
