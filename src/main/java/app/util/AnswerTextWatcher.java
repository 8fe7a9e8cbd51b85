/*
 * Copies each edit of a free-text field into the question as its temporary custom answer.
 */
package app.util;

import android.text.Editable;
import android.text.TextWatcher;

import app.model.SurveyQuestion;

/**
 * A TextWatcher which stores the typed text as the question's custom answer.
 */
public class AnswerTextWatcher implements TextWatcher {

    public final SurveyQuestion question;

    public AnswerTextWatcher(SurveyQuestion question) {
        this.question = question;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change and passes the whole current text, not only the changed part, so
        // the stored answer always matches the field.
        question.setTemporaryUserCustomAnswer(s.toString());
    }
}
