package app.util;

import android.widget.CompoundButton;
import android.widget.EditText;

import app.model.Choice;
import app.model.SurveyQuestion;

/**
 * An OnCheckedChangeListener for the check boxes of a multiple-answer question. Without an
 * EditText the box is a listed answer whose tag is its index in the question's answers; with one
 * it is the custom answer (answer id 0) holding the EditText's text. Checking records the answer,
 * unchecking removes it.
 */
public class AnswerCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final SurveyQuestion question;
    public final EditText editText;

    public AnswerCheckListener(SurveyQuestion question, EditText editText) {
        this.question = question;
        this.editText = editText;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        long answerId;
        if (editText == null) {
            Choice answer = question.answers.get((Integer) buttonView.getTag());
            answerId = answer.id;
        } else {
            answerId = 0;
        }

        if (!isChecked) {
            question.userAnswers.remove(question.findUserAnswer(answerId));
        } else if (editText == null) {
            question.ensureUserAnswer(answerId);
        } else {
            question.setTemporaryUserCustomAnswer(editText.getText().toString());
        }
    }
}
