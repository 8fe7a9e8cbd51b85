/*
 * Ties the numeric keyboard to focus: shows it for the view that gains focus and hides it when
 * focus is lost.
 */
package app.widget;

import android.view.View;

import pl.elnezo.tapon.mobile.views.widgets.NumericKeyboard;

public class KeyboardFocusListener implements View.OnFocusChangeListener {
    public final NumericKeyboard keyboard;

    public KeyboardFocusListener(NumericKeyboard keyboard) {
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
