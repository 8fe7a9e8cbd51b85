/*
 * Ties the NumericKeyboard to a view's focus: gaining focus shows it for that view and losing
 * focus hides it.
 */
package app.widget;

import android.view.View;

import pl.elnezo.tapon.mobile.views.widgets.NumericKeyboard;

public class NumericKeyboardFocusListener implements View.OnFocusChangeListener {
    public final NumericKeyboard keyboard;

    public NumericKeyboardFocusListener(NumericKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            keyboard.show(v);
        } else {
            keyboard.hide();
        }
    }
}
