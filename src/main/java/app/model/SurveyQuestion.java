/*
 * Holds a survey question with its possible Choices and the user's UserAnswers, both parsed from
 * JSON and written back by toJson. User answers are keyed by answerId: findUserAnswer looks one
 * up, ensureUserAnswer adds a blank one if it is missing, and setTemporaryUserCustomAnswer keeps
 * free text under answerId 0. getQuestionType derives a numeric type from whether choices exist
 * and which options are enabled.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class SurveyQuestion implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 0L;

    public long id;
    public boolean multipleChoiceEnabled;
    public boolean customAnswerEnabled;
    public String value;
    public ArrayList<Choice> answers;
    public ArrayList<UserAnswer> userAnswers;

    /**
     * Free text typed by the user; setTemporaryUserCustomAnswer also mirrors it into the user
     * answer with answerId 0.
     */
    public String temporaryUserCustomAnswer;

    public SurveyQuestion(JSONObject json) {
        id = json.optLong("id");
        multipleChoiceEnabled = json.optBoolean("isMultipleChoiceEnabled");
        customAnswerEnabled = json.optBoolean("isCustomAnswerEnabled");
        value = JsonUtils.optStringOrDefault(json, "value", "");

        JSONArray _answers = json.optJSONArray("answers");
        answers = new ArrayList<>();
        if(!JsonUtils.isEmptyArray(_answers))
            for(int i = 0; i < _answers.length(); ++i) {
                JSONObject _answer = _answers.optJSONObject(i);
                // Null or empty entries are skipped, so the list may be shorter than the JSON
                // array.
                if(!JsonUtils.isEmptyObject(_answer))
                    answers.add(new Choice(_answer));
            }

        JSONArray _userAnswers = json.optJSONArray("userAnswers");
        userAnswers = new ArrayList<>();
        if(!JsonUtils.isEmptyArray(_userAnswers))
            for(int i = 0; i < _userAnswers.length(); ++i) {
                JSONObject _userAnswer = _userAnswers.optJSONObject(i);
                if(!JsonUtils.isEmptyObject(_userAnswer))
                    userAnswers.add(new UserAnswer(_userAnswer));
            }

        temporaryUserCustomAnswer = JsonUtils.optStringOrNull(json, "temporaryUserCustomAnswer");
    }

    /**
     * Never adds a second entry for an id already present, so repeated calls add nothing.
     */
    public void ensureUserAnswer(long answerId) {
        if(findUserAnswer(answerId) == null) {
            UserAnswer userAnswer = new UserAnswer(new JSONObject());
            userAnswer.answerId = answerId;
            userAnswers.add(userAnswer);
        }
    }

    /**
     * Writes the same id and value keys as Choice.toJson, for the list passed in rather than for
     * this.answers.
     */
    public final JSONArray answersToJson(ArrayList<Choice> answers) {
        JSONArray results = new JSONArray();
        try {
            for (int i = 0; i < answers.size(); i++) {
                Choice answer = answers.get(i);
                JSONObject result = new JSONObject();
                try {
                    result.put("id", answer.id);
                    result.put("value", answer.value);
                } catch (Exception ex) {
                }
                results.put(result);
            }
        } catch (Exception ex) {
        }
        return results;
    }

    /**
     * Linear search that returns the first match, or null.
     */
    public UserAnswer findUserAnswer(long id) {
        for (UserAnswer ua : userAnswers) {
            if(ua.answerId == id) {
                return ua;
            }
        }
        return null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            result.put("id", this.id);
            result.put("isMultipleChoiceEnabled", this.multipleChoiceEnabled);
            result.put("isCustomAnswerEnabled", this.customAnswerEnabled);
            result.put("value", this.value);
            result.put("answers", this.answers == null ? JSONObject.NULL : answersToJson(this.answers));
            Object userAnswersJson;
            if (this.userAnswers == null) {
                userAnswersJson = JSONObject.NULL;
            } else {
                JSONArray array = new JSONArray();
                try {
                    // If one toJson throws, the array keeps the entries written before it.
                    for (int i = 0; i < this.userAnswers.size(); i++)
                        array.put(this.userAnswers.get(i).toJson());
                } catch (Exception ex) {
                }
                userAnswersJson = array;
            }
            result.put("userAnswers", userAnswersJson);
            // With a null custom answer, org.json's put removes the key, so it is left out rather
            // than written as JSON null.
            result.put("temporaryUserCustomAnswer", this.temporaryUserCustomAnswer);
        }
        catch (Exception ex) {
        }

        return result;
    }

    public void setTemporaryUserCustomAnswer(String customAnswer) {
        this.temporaryUserCustomAnswer = customAnswer;

        // The custom answer is stored as the user answer with answer id 0
        UserAnswer userAnswer = findUserAnswer(0);
        if(userAnswer == null) {
            userAnswer = new UserAnswer(new JSONObject());
            userAnswers.add(userAnswer);
        }

        // Set explicitly, although a UserAnswer built from empty JSON already has 0.
        userAnswer.answerId = 0L;
        userAnswer.answer = customAnswer;
    }

    public int getQuestionType() {
        // With no choices, the result is 1 if free text is allowed, else 4. With choices,
        // customAnswerEnabled is ignored: 3 for multiple choice, else 2. answers must not be null.
        if (this.answers.size() == 0) {
            if (this.customAnswerEnabled)
                return 1;
            else
                return 4;
        }
        if (this.multipleChoiceEnabled)
            return 3;
        return 2;
    }
}
