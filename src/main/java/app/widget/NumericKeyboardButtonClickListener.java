/*
 * Forwards a click on a view to NumericKeyboard.show, passing the clicked view along.
 */
package app.widget;

import android.view.View;

import pl.elnezo.tapon.mobile.views.widgets.NumericKeyboard;

public class NumericKeyboardButtonClickListener implements View.OnClickListener {
    public final NumericKeyboard keyboard;

    public NumericKeyboardButtonClickListener(NumericKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onClick(View v) {
        keyboard.show(v);
    }
}
