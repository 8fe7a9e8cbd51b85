package app.util;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * An OnFocusChangeListener for the custom answer field of a single-answer question: gaining focus
 * selects the custom answer's RadioButton instead of the listed answers in the RadioGroup, and
 * passes the focused view on to the specified PollCallback.
 */
public class RadioFocusListener implements View.OnFocusChangeListener {

    public final RadioButton radioButton;
    public final RadioGroup radioGroup;
    public final PollWindowHelper.PollCallback target;

    public RadioFocusListener(RadioButton radioButton, RadioGroup radioGroup, PollWindowHelper.PollCallback target) {
        this.radioButton = radioButton;
        this.radioGroup = radioGroup;
        this.target = target;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && !radioButton.isChecked()) {
            radioGroup.clearCheck();
            radioButton.setChecked(true);
        }

        if (hasFocus) {
            PollWindowHelper.attachView(target, v);
        }
    }
}
