/*
 * Resets a form field's label to the owner window's gray color as soon as the field's text
 * changes; the before and after hooks do nothing.
 */
package app.screens;

import android.text.Editable;
import android.text.TextWatcher;

public class ColorResetWatcher implements TextWatcher {

    public final DataHarvesterWindow owner;
    public final DataHarvesterWindow.FieldHolder holder;

    public ColorResetWatcher(DataHarvesterWindow owner, DataHarvesterWindow.FieldHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, deletions included, so any earlier label color is replaced at once.
        holder.labelView.setTextColor(owner.grayColor);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
