/*
 * Forwards a click to NumericKeyboard.show with the clicked view.
 */
package app.widget;

import android.view.View;

import pl.elnezo.tapon.mobile.views.widgets.NumericKeyboard;

public class NumericKeyboardClickListener implements View.OnClickListener {
    public final NumericKeyboard keyboard;

    public NumericKeyboardClickListener(NumericKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onClick(View v) {
        keyboard.show(v);
    }
}
