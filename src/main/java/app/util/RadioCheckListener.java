package app.util;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import app.model.Choice;
import app.model.SurveyQuestion;

/**
 * An OnCheckedChangeListener for the listed answers of a single-answer question. The tag of each
 * answer button is its index in the question's answers. Checking an answer deselects the custom
 * answer's RadioButton and records the answer; unchecking it removes the answer again.
 */
public class RadioCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final RadioButton customAnswerButton;
    public final SurveyQuestion question;

    public RadioCheckListener(RadioButton customAnswerButton, SurveyQuestion question) {
        this.customAnswerButton = customAnswerButton;
        this.question = question;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Choice answer = question.answers.get((Integer) buttonView.getTag());
        if (isChecked) {
            customAnswerButton.setChecked(false);
            question.ensureUserAnswer(answer.id);
        } else {
            question.userAnswers.remove(question.findUserAnswer(answer.id));
        }
    }
}
