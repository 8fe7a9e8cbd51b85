/*
 * Long-click listener that opens the paste menu on a numeric input once it is initialized and no
 * popup menu is open.
 */
package app.widget;

import android.view.View;

import pl.elnezo.tapon.mobile.views.widgets.NumericInput;

public class NumericInputLongClickListener implements View.OnLongClickListener {
    public final NumericInput input;

    public NumericInputLongClickListener(NumericInput input) {
        this.input = input;
    }

    @Override
    public boolean onLongClick(View v) {
        if (input.initialized && input.popupMenu == null) {
            input.showPasteMenu();
        }
        // Always consumes the long press, even when no menu is shown.
        return true;
    }
}
