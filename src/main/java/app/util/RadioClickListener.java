package app.util;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * An OnClickListener for the custom answer field of a single-answer question: it selects the
 * custom answer's RadioButton instead of the listed answers in the RadioGroup, and passes the
 * clicked view on to the specified PollCallback.
 */
public class RadioClickListener implements View.OnClickListener {

    public final RadioButton radioButton;
    public final RadioGroup radioGroup;
    public final PollWindowHelper.PollCallback target;

    public RadioClickListener(RadioButton radioButton, RadioGroup radioGroup, PollWindowHelper.PollCallback target) {
        this.radioButton = radioButton;
        this.radioGroup = radioGroup;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        radioGroup.clearCheck();
        radioButton.setChecked(true);
        PollWindowHelper.attachView(target, v);
    }
}
