/*
 * One answer given by the user, tied to a choice by answerId, read from JSON and written back with
 * nulls kept as JSON null.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class UserAnswer implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public long id;
    public long answerId;
    public String createdDate;
    public String answer;

    /**
     * Missing keys give 0 ids and null strings; built from an empty object, as SurveyQuestion
     * does, it has answerId 0.
     */
    public UserAnswer(JSONObject json) {
        id = json.optLong("id");
        answerId = json.optLong("answerId");
        createdDate = JsonUtils.optStringOrNull(json, "createdDate");
        answer = JsonUtils.optStringOrNull(json, "answer");
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            result.put("id", this.id);
            result.put("answerId", this.answerId);
            result.put("createdDate", this.createdDate == null ? JSONObject.NULL : this.createdDate);
            result.put("answer", this.answer == null ? JSONObject.NULL : this.answer);
        }
        catch(Exception ex) {
        }

        return result;
    }
}
