package app.util;

import android.view.View;
import android.widget.CheckBox;

/**
 * An OnFocusChangeListener which checks the specified CheckBox and passes the focused view on to
 * the specified PollCallback.
 */
public class CheckBoxFocusListener implements View.OnFocusChangeListener {

    public final CheckBox checkBox;
    public final PollWindowHelper.PollCallback target;

    public CheckBoxFocusListener(CheckBox checkBox, PollWindowHelper.PollCallback target) {
        this.checkBox = checkBox;
        this.target = target;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus checks the box only if it is unchecked, then hands the focused view to the
        // target; losing focus does nothing.
        if (hasFocus && !checkBox.isChecked()) {
            checkBox.setChecked(true);
        }

        if (hasFocus) {
            PollWindowHelper.attachView(target, v);
        }
    }
}
