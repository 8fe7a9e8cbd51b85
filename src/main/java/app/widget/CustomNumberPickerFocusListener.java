/*
 * Handles focus changes on a CustomNumberPicker's input field. Gaining focus selects all text.
 * Losing focus clears the selection and then either restores the displayed value when the field is
 * empty or parses the typed text and sets it with the flag true.
 */
package app.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import pl.elnezo.tapon.mobile.views.widgets.CustomNumberPicker;

public class CustomNumberPickerFocusListener implements View.OnFocusChangeListener {
    public final CustomNumberPicker picker;

    public CustomNumberPickerFocusListener(CustomNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Selecting everything lets new typing replace the old value at once.
            picker.inputText.selectAll();
        } else {
            picker.inputText.setSelection(0, 0);

            String text = String.valueOf(((TextView) v).getText());

            // empty input restores the displayed value, otherwise the typed value is applied
            if (TextUtils.isEmpty(text)) {
                picker.updateInputText();
            } else {
                picker.setValueInternal(picker.parseValue(text), true);
            }
        }
    }
}
