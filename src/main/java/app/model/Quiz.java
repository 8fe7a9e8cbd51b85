/*
 * Models a branching quiz as a tree parsed from JSON: a quiz holds questions, each question holds
 * answers, and each answer leads to a follow-up question, a solution, or both. QuizQuestion and
 * QuizAnswer construct each other recursively, passing the parent question down so an answer can
 * build its default text. Selection lives in the isSelected and isOpen flags, which
 * getSelectedAnswer, getCorrectQuestion and setSelected read and update. toJson walks the same
 * tree to write it back under the keys it was read from.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class Quiz implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 0;

    public String title;
    public String description;
    public ArrayList<QuizQuestion> questions;
    public Solution solution;
    public boolean isOpen;


    public Quiz(JSONObject object) {
        this.title = JsonUtils.optStringOrNull(object, "title");
        this.description = JsonUtils.optStringOrNull(object, "description");
        JSONArray questions = object.optJSONArray("questions");
        ArrayList<QuizQuestion> questionList = new ArrayList<>();
        // A missing array leaves an empty list, and entries that are not objects are skipped.
        if (questions != null) {
            for (int i = 0; i < questions.length(); i++) {
                JSONObject question = questions.optJSONObject(i);
                if (question == null) {
                    continue;
                }
                // Top-level questions have no parent answer and start at level 0.
                questionList.add(new QuizQuestion(question, null, 0));
            }
        }
        this.questions = questionList;
        JSONObject solution = object.optJSONObject("solution");
        this.solution = JsonUtils.isEmptyObject(solution) ? null : new Solution(solution);
        this.isOpen = object.optBoolean("open");
    }

    /**
     * Returns the first question whose open flag is set, or null when none is open.
     */
    public QuizQuestion getCorrectQuestion() {
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).isOpen) {
                return questions.get(i);
            }
        }
        return null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The id is always written as 0, because Quiz itself keeps no id field.
            json.put("id", 0L);
            json.put("title", title == null ? JSONObject.NULL : title);
            json.put("description", description == null ? JSONObject.NULL : description);
            JSONArray questionsArray;
            // The constructor always creates a list, so this null branch matters only if questions
            // is reassigned; it then writes JSON null rather than an empty array.
            if (questions == null) {
                questionsArray = null;
            } else {
                questionsArray = new JSONArray();
                for (int i = 0; i < questions.size(); i++) {
                    questionsArray.put(questions.get(i).toJson());
                }
            }
            json.put("questions", questionsArray == null ? JSONObject.NULL : questionsArray);
            json.put("solution", solution == null ? JSONObject.NULL : solution.toJson());
            json.put("open", isOpen);
        } catch (Exception ex) {

        }
        return json;
    }

    public static class QuizQuestion implements Serializable, JsonSerializable {

        private static final long serialVersionUID = 0;

        public long id;
        public String value;
        public ArrayList<QuizAnswer> answers;
        public boolean isOpen = false;

        /**
         * Answers are built at level + 1 and receive this question as their parent.
         */
        public QuizQuestion(JSONObject object, QuizAnswer parent, int level) {
            this.id = object.optLong("id");
            // Must be assigned before the answers are parsed, because each QuizAnswer reads
            // parent.value for its default text.
            this.value = JsonUtils.optStringOrNull(object, "value");
            JSONArray answers = object.optJSONArray("answers");
            ArrayList<QuizAnswer> answerList = new ArrayList<>();
            if (answers != null) {
                for (int i = 0; i < answers.length(); i++) {
                    JSONObject answer = answers.optJSONObject(i);
                    if (answer == null) {
                        continue;
                    }
                    answerList.add(new QuizAnswer(answer, level + 1, this));
                }
            }
            this.answers = answerList;
            this.isOpen = object.optBoolean("open");
        }

        /**
         * Returns the first selected answer in list order, or null if none is selected.
         */
        public QuizAnswer getSelectedAnswer() {
            for (int i = 0; i < answers.size(); i++) {
                if (answers.get(i).isSelected) {
                    return answers.get(i);
                }
            }
            return null;
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                json.put("value", value == null ? JSONObject.NULL : value);
                JSONArray answersArray;
                if (answers == null) {
                    answersArray = null;
                } else {
                    answersArray = new JSONArray();
                    for (int i = 0; i < answers.size(); i++) {
                        answersArray.put(answers.get(i).toJson());
                    }
                }
                json.put("answers", answersArray == null ? JSONObject.NULL : answersArray);
                json.put("open", isOpen);
            } catch (Exception ex) {

            }
            return json;
        }
    }

    public static class QuizAnswer implements Serializable, JsonSerializable {

        private static final long serialVersionUID = 0;

        public long id;
        public String value;
        public String valueAfterChoosing;
        public QuizQuestion question;
        public Solution solution;
        public boolean isSelected = false;

        /**
         * parent must be non-null, because its value is read straight away.
         */
        public QuizAnswer(JSONObject object, int level, QuizQuestion parent) {
            this.id = object.optLong("id");
            this.value = JsonUtils.optStringOrNull(object, "value");
            // The default joins question and answer text: question "Colour" and answer "Red" give
            // "Colour: Red". A null on either side appears as the text "null".
            this.valueAfterChoosing = JsonUtils.optStringOrDefault(object, "valueAfterChoosing", "" + parent.value + ": " + this.value);
            JSONObject question = object.optJSONObject("question");
            // A nested question stays at this answer's level, and its own answers go one level
            // deeper.
            this.question = question == null ? null : new QuizQuestion(question, this, level);
            JSONObject solution = object.optJSONObject("solution");
            // Unlike the quiz-level solution, an empty solution object here still produces a
            // Solution.
            this.solution = solution == null ? null : new Solution(solution);
            this.isSelected = object.optBoolean("selected");

            // Ensures every answer ends in a follow-up question or a solution, so code walking the
            // tree always finds at least one of them.
            if (this.question == null && this.solution == null) {
                this.solution = new Solution(new JSONObject());
            }
        }

        /**
         * Deselecting clears every answer in the follow-up question, and through recursion every
         * deeper level, so no stale choice remains below. Selecting changes only this answer and
         * leaves its siblings as they are.
         */
        public void setSelected(boolean selected) {
            isSelected = selected;
            if (!isSelected && question != null) {
                for (int i = 0; i < question.answers.size(); i++) {
                    question.answers.get(i).setSelected(false);
                }
            }
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                json.put("value", value == null ? JSONObject.NULL : value);
                json.put("valueAfterChoosing", valueAfterChoosing == null ? JSONObject.NULL : valueAfterChoosing);
                json.put("question", question == null ? JSONObject.NULL : question.toJson());
                json.put("solution", solution == null ? JSONObject.NULL : solution.toJson());
                json.put("selected", isSelected);
            } catch (Exception ex) {

            }
            return json;
        }
    }

    public static class Solution implements Serializable, JsonSerializable {

        private static final long serialVersionUID = 0;

        public long id;
        public String content;
        public String url;
        public ScreenId mobileWindow;

        public Solution(JSONObject object) {
            this.id = object.optLong("id");
            this.content = JsonUtils.optStringOrNull(object, "content");
            this.url = JsonUtils.optStringOrNull(object, "url");
            // A missing window name falls back to the code "NONE" before the lookup.
            this.mobileWindow = ScreenId.fromCode(JsonUtils.optStringOrDefault(object, "mobileWindowName", "NONE"));
        }

        /**
         * Content text alone does not count; only a target window other than NONE or a non-null
         * url makes this true.
         */
        public boolean hasContent() {
            return mobileWindow != ScreenId.NONE || url != null;
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                json.put("content", content == null ? JSONObject.NULL : content);
                json.put("url", url == null ? JSONObject.NULL : url);
                // The enum value itself is stored, and the constructor reads this key back through
                // ScreenId.fromCode.
                json.put("mobileWindowName", mobileWindow == null ? JSONObject.NULL : mobileWindow);
            } catch (Exception ex) {

            }
            return json;
        }
    }
}
