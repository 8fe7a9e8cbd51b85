/*
 * Touch listener for an EditText that lets touches reach the field, such as moving the caret,
 * without opening the system soft keyboard.
 */
package app.widget;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import pl.elnezo.tapon.mobile.views.widgets.NumericKeyboard;

public class NoKeyboardTouchListener implements View.OnTouchListener {
    public NoKeyboardTouchListener(NumericKeyboard keyboard) {
    }
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Only EditText views fit this cast.
        EditText edit = (EditText) v;

        // Clear the input type during the touch so the system keyboard doesn't open
        int inType = edit.getInputType();
        edit.setInputType(InputType.TYPE_NULL);
        edit.onTouchEvent(event);
        // Restoring the saved type keeps the field's input rules after the event.
        edit.setInputType(inType);
        // Returning true consumes the event, so the view does not handle it a second time.
        return true;
    }
}
