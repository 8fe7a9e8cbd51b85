/*
 * Connects a NumericKeyboard to a four-slot NumericInput the way a screen does. The keyboard gets
 * a layout of twelve TextViews carrying the key ids, and its listener passes digits, backspace and
 * key presses on to the input, while confirm only bumps a counter. press() clicks keys by id, and
 * the asserts follow the input's text through each click sequence: digits past the fourth are
 * dropped, backspace removes the last one, clear-after-press replaces the code with the next
 * digit, hardware key events reach onKeyDown, a disabled keyboard ignores clicks, and setText cuts
 * the text to the slot count.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pl.elnezo.tapon.mobile.R;

/**
 * A PIN or code typed on the app's numeric keyboard: the keyboard hands each key to the input the screen
 * attached (MainActivity's global keyboard), the input fills one slot per digit up to its length.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumericInputTest {
    /**
     * Kept as a field so press() can find keys in the keyboard's view tree.
     */
    private NumericKeyboard keyboard;

    @Test
    public void digitsFillTheSlotsDeleteClearsTheLastAndConfirmReachesTheScreen() {
        // Wrapping the application in the app theme lets the widgets resolve theme attributes when
        // they are constructed.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        keyboard = new NumericKeyboard(context, null);
        LinearLayout keys = new LinearLayout(context);
        // Ten digit keys plus back and confirm; the ids are all the keyboard can tell the keys
        // apart by.
        int[] ids = {R.id.numericKeyboardKey0, R.id.numericKeyboardKey1, R.id.numericKeyboardKey2, R.id.numericKeyboardKey3,
                R.id.numericKeyboardKey4, R.id.numericKeyboardKey5, R.id.numericKeyboardKey6, R.id.numericKeyboardKey7,
                R.id.numericKeyboardKey8, R.id.numericKeyboardKey9, R.id.numericKeyboardKeyBack, R.id.numericKeyboardKeyConfirm};
        for (int id : ids) {
            // Plain TextViews are enough here, because the test only needs each id and a click.
            TextView key = new TextView(context);
            key.setId(id);
            keys.addView(key);
        }
        // press() finds keys with keyboard.findViewById, which works only because this call puts
        // the layout inside the keyboard's own view tree.
        keyboard.setKeyboardLayout(keys);

        final NumericInput pin = new NumericInput(context, null);
        pin.setNumberOfInputs(4);
        final List<String> seen = new ArrayList<>();
        pin.setOnTextChangeListener(seen::add);
        // A one-element array, so the anonymous listener can increment a count held in an
        // effectively final local.
        final int[] confirmed = {0};
        keyboard.setOnKeyClickListener(new NumericKeyboard.OnKeyClickListener() {
            @Override
            public void onDigit(Character digit) {
                pin.onDigit(digit);
            }

            @Override
            public void onBackspace() {
                pin.onBackspace();
            }

            @Override
            public void onConfirm() {
                confirmed[0]++;
            }

            @Override
            public void onKeyPressed() {
                pin.onKeyPressed();
            }
        });

        press(R.id.numericKeyboardKey1, R.id.numericKeyboardKey2, R.id.numericKeyboardKey3);
        assertEquals("123", pin.getText());
        press(R.id.numericKeyboardKeyBack);
        assertEquals("12", pin.getText());
        // After "12" only 3 and 4 fit in the four slots, so 5 and 6 are dropped and the text stays
        // "1234".
        press(R.id.numericKeyboardKey3, R.id.numericKeyboardKey4, R.id.numericKeyboardKey5, R.id.numericKeyboardKey6);
        assertEquals("1234", pin.getText());
        // The text listener's latest value matches getText, so listeners see the capped text.
        assertEquals("1234", seen.get(seen.size() - 1));
        press(R.id.numericKeyboardKeyConfirm);
        assertEquals(1, confirmed[0]);
        // Confirm reaches only the counter; the input keeps its digits.
        assertEquals("1234", pin.getText());

        // after a wrong PIN the screen asks for a clear on the next key
        keyboard.setClearAfterPress(true);
        // With clear-after-press on, the 9 replaces the full "1234" instead of being dropped.
        press(R.id.numericKeyboardKey9);
        assertEquals("9", pin.getText());
        // a hardware keyboard types into the input too
        pin.onKeyDown(KeyEvent.KEYCODE_7, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        // KEYCODE_7 is appended just as the 7 key would be, giving "97".
        assertEquals("97", pin.getText());

        // a hiding keyboard takes no keys
        keyboard.setEnabled(false);
        press(R.id.numericKeyboardKey8);
        // The click on 8 reaches a disabled keyboard, so the text stays "97".
        assertEquals("97", pin.getText());

        // a code pasted or restored is cut to the slots
        pin.setText("567890");
        // Six digits against four slots leave the first four: "5678".
        assertEquals("5678", pin.getText());
        pin.setText("");
        assertEquals("", pin.getText());
    }

    private void press(int... ids) {
        for (int id : ids) {
            // performClick runs the click listener that the keyboard put on the key, the same path
            // as a tap.
            keyboard.findViewById(id).performClick();
        }
    }
}
