/*
 * Dismisses the dialog for whichever button is pressed; the window handed to the constructor is
 * not stored.
 */
package app.screens;

import android.content.DialogInterface;

public class ItemRemovedCloseClickListener implements DialogInterface.OnClickListener {

    public ItemRemovedCloseClickListener(ShoppingListDetailsWindow fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        dialog.dismiss();
    }
}
