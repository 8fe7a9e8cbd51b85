/*
 * Click listener that opens the numeric keyboard for the view that was clicked.
 */
package app.widget;

import android.view.View;

import pl.elnezo.tapon.mobile.views.widgets.NumericKeyboard;

public class KeyboardClickListener implements View.OnClickListener {
    public final NumericKeyboard keyboard;

    public KeyboardClickListener(NumericKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void onClick(View v) {
        keyboard.show(v);
    }
}
