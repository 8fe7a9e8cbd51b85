/*
 * Copies a compound button's checked state into the warrantyOnly flag of one SearchFilter each
 * time the user toggles it. The window argument is not kept.
 */
package app.screens;

import android.widget.CompoundButton;

public class CheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    public final ReceiptsSearchWindow.SearchFilter item;

    public CheckedChangeListener(ReceiptsSearchWindow ref, ReceiptsSearchWindow.SearchFilter item)
    {
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes the flag directly, so the filter always mirrors the button's current state.
        item.warrantyOnly = isChecked;
    }
}
