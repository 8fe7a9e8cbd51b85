package app.util;

import android.view.View;

/**
 * An OnFocusChangeListener which passes the focused view of an open question on to the specified
 * PollCallback.
 */
public class OpenFocusListener implements View.OnFocusChangeListener {

    public final PollWindowHelper.PollCallback target;

    public OpenFocusListener(PollWindowHelper.PollCallback target) {
        this.target = target;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            PollWindowHelper.attachView(target, v);
        }
    }
}
