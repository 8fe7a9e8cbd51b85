/*
 * Handles a choice in the unit popup built by ProductUnitDialog, storing the matching unit code on
 * the dialog and refreshing its texts.
 */
package app.dialog;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public class UnitMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ProductUnitDialog dialog;

    // Maps the popup menu position to the unit code.
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Ids 0 to 2 map to 1 to 3 and id 3 maps to 4, while ids 4 to 7 map to 6 to 9, so code 5
        // is never chosen here; any other id keeps the current unit.
        switch (menuItem.getItemId()) {
            case 0:
                this.dialog.unitType = 1;
                break;
            case 1:
                this.dialog.unitType = 2;
                break;
            case 2:
                this.dialog.unitType = 3;
                break;
            case 3:
                this.dialog.unitType = 4;
                break;
            case 4:
                this.dialog.unitType = 6;
                break;
            case 5:
                this.dialog.unitType = 7;
                break;
            case 6:
                this.dialog.unitType = 8;
                break;
            case 7:
                this.dialog.unitType = 9;
                break;
            default:
                break;
        }
        // The unit label is refreshed before the quantity, which also switches the input type and
        // may round the value; returning true marks the click as handled.
        this.dialog.updateUnitText();
        this.dialog.updateQuantityText();
        return true;
    }

    public UnitMenuListener(ProductUnitDialog productUnitDialog) {
        this.dialog = productUnitDialog;
    }
}
