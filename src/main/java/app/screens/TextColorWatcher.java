/*
 * Text watcher for one DataHarvesterWindow field. Any change to its text sets the field's label to
 * the window's gray color; the before and after callbacks do nothing.
 */
package app.screens;

import android.text.Editable;
import android.text.TextWatcher;

public class TextColorWatcher implements TextWatcher {
    public final DataHarvesterWindow.FieldHolder holder;
    public final DataHarvesterWindow window;

    public TextColorWatcher(DataHarvesterWindow window, DataHarvesterWindow.FieldHolder holder) {
        this.window = window;
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.holder.labelView.setTextColor(this.window.grayColor);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
