/*
 * Close listener for the geo info dialog. It dismisses the dialog and keeps no reference to the
 * window.
 */
package app.screens;

import android.content.DialogInterface;

public class GeoInfoCloseListener implements DialogInterface.OnClickListener {
    public GeoInfoCloseListener(ShoppingListSettingsWindow context) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
