/*
 * Turns the owner's field label gray on each text change in the bound field; the before and after
 * callbacks do nothing.
 */
package app.screens;

import android.text.Editable;
import android.text.TextWatcher;

public class ColorTextWatcher implements TextWatcher {
    public final DataHarvesterWindow owner;
    public final DataHarvesterWindow.FieldHolder holder;

    public ColorTextWatcher(DataHarvesterWindow owner, DataHarvesterWindow.FieldHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs on every keystroke, so the label is recolored each time the text changes, not
        // only once.
        holder.labelView.setTextColor(owner.grayColor);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
