package app.util;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * An OnEditorActionListener which clears focus on the view and closes the keyboard when the "Done"
 * button is pressed.
 */
public class DoneActionListener implements TextView.OnEditorActionListener {

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            DimensionUtils.hideKeyboard(v.getContext(), v);
            v.clearFocus();
        }

        // Returning false leaves the action unconsumed, so the editor's default handling of it
        // still runs.
        return false;
    }
}
