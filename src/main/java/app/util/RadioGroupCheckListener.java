package app.util;

import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.model.SurveyQuestion;

/**
 * An OnCheckedChangeListener for the custom answer's RadioButton of a single-answer question.
 * Checking it clears the listed answers in the RadioGroup and records the text of the EditText as
 * the custom answer (answer id 0); unchecking it removes the custom answer.
 */
public class RadioGroupCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final RadioGroup radioGroup;
    public final SurveyQuestion question;
    public final EditText editText;

    public RadioGroupCheckListener(RadioGroup radioGroup, SurveyQuestion question, EditText editText) {
        this.radioGroup = radioGroup;
        this.question = question;
        this.editText = editText;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            radioGroup.clearCheck();
            question.setTemporaryUserCustomAnswer(editText.getText().toString());
        } else {
            question.userAnswers.remove(question.findUserAnswer(0));
        }
    }
}
