package app.util;

import android.view.View;
import android.widget.CheckBox;

/**
 * An OnClickListener which checks the specified CheckBox and passes the clicked view on to the
 * specified PollCallback whenever it is clicked.
 */
public class CheckBoxClickListener implements View.OnClickListener {

    public final CheckBox checkBox;
    public final PollWindowHelper.PollCallback target;

    public CheckBoxClickListener(CheckBox checkBox, PollWindowHelper.PollCallback target) {
        this.checkBox = checkBox;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        // Every click checks the box and forwards the view, even when it is already checked.
        checkBox.setChecked(true);
        PollWindowHelper.attachView(target, v);
    }
}
