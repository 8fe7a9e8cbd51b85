/*
 * Holds a survey read from JSON, with its dates, title, reward points and question list, and
 * toJson writes the same keys back. Dates stay as strings, and getStopCalendar parses the stop
 * date on demand in the "yyyy-MM-dd HH:mm:ss" pattern.
 */
package app.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class Survey implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 0;

    public long id;
    public boolean isAnswered;
    public String createdDate;
    public String startDate;
    public String stopDate;
    public String title;
    public int pointsForResponse;
    public ArrayList<SurveyQuestion> questions;

    public Survey(JSONObject object) {
        this.id = object.optLong("id");
        this.isAnswered = object.optBoolean("isAnswered");
        this.createdDate = JsonUtils.optStringOrDefault(object, "createdDate", "");
        this.startDate = JsonUtils.optStringOrDefault(object, "startDate", "");
        this.stopDate = JsonUtils.optStringOrDefault(object, "stopDate", "");
        this.title = JsonUtils.optStringOrDefault(object, "title", "");
        this.pointsForResponse = object.optInt("pointsForResponse");

        JSONArray questionsArray = object.optJSONArray("questions");
        ArrayList<SurveyQuestion> questions = new ArrayList<>();
        // When isEmptyArray reports the array empty, the list stays empty. Entries that
        // isEmptyObject reports empty are skipped, so questions is never null after parsing and
        // holds only parsed entries.
        if (!JsonUtils.isEmptyArray(questionsArray)) {
            for (int i = 0; i < questionsArray.length(); i++) {
                JSONObject question = questionsArray.optJSONObject(i);
                if (!JsonUtils.isEmptyObject(question)) {
                    questions.add(new SurveyQuestion(question));
                }
            }
        }
        this.questions = questions;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {

            json.put("id", id);
            json.put("isAnswered", isAnswered);
            json.put("createdDate", createdDate);
            json.put("startDate", startDate);
            json.put("stopDate", stopDate);
            json.put("title", title);
            json.put("pointsForResponse", pointsForResponse);
            JSONArray questionsArray;
            if (questions == null) {
                questionsArray = null;
            } else {
                questionsArray = new JSONArray();
                // If a question's toJson throws, this inner catch ends the loop but keeps the
                // questions already added and still writes the array. Without it, the outer catch
                // would skip the "questions" key entirely.
                try {
                    for (int i = 0; i < questions.size(); i++) {
                        questionsArray.put(questions.get(i).toJson());
                    }
                } catch (Exception ex) {

                }
            }
            json.put("questions", questionsArray == null ? JSONObject.NULL : questionsArray);
        } catch (Exception ex) {

        }
        return json;
    }

    /**
     * Returns the current time when stopDate is empty or does not match the pattern, so the result
     * alone cannot tell a missing date from a real one.
     */
    public Calendar getStopCalendar() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar stopCal = Calendar.getInstance();
        try {
            stopCal.setTime(dateFormat.parse(stopDate));
        } catch (Exception ex) {

        }
        return stopCal;
    }
}
