/*
 * Every button of the dialog refreshes the owning shopping lists fragment and closes it, whatever
 * the which value.
 */
package app.screens;

import android.content.DialogInterface;

public class ListRemovedCloseClickListener implements DialogInterface.OnClickListener {
    /**
     * Kept so that onClick can reach the fragment to reload it.
     */
    public final ShoppingListsFragment owner;

    public ListRemovedCloseClickListener(ShoppingListsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reloads all lists with false, then closes the dialog.
        owner.reloadAll(false);
        dialog.dismiss();
    }
}
