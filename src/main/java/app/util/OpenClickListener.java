package app.util;

import android.view.View;

/**
 * An OnClickListener which passes the clicked view of an open question on to the specified
 * PollCallback.
 */
public class OpenClickListener implements View.OnClickListener {

    public final PollWindowHelper.PollCallback target;

    public OpenClickListener(PollWindowHelper.PollCallback target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        PollWindowHelper.attachView(target, v);
    }
}
