/*
 * Confirms folder removal from a dialog: the click leaves selection mode on
 * ReceiptsFoldersFragment, removes the stored folders and closes the dialog.
 */
package app.screens;

import android.content.DialogInterface;

import java.util.ArrayList;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final ReceiptsFoldersFragment owner;
    public final ArrayList items;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.owner.setSelectionMode(false);
        this.owner.removeFolders(items);
        dialogInterface.dismiss();
    }

    public ConfirmClickListener(ReceiptsFoldersFragment owner, ArrayList items) {
        this.owner = owner;
        // The list is stored as passed, so changes to it before the click change what gets
        // removed.
        this.items = items;
    }
}
