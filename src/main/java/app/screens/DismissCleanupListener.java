/*
 * When the dialog is dismissed, this cancels the folder-details fragment's pending sync work. It
 * then nulls the helper, so a later dismiss finds nothing and does nothing.
 */
package app.screens;

import android.content.DialogInterface;

public class DismissCleanupListener implements DialogInterface.OnDismissListener {

    private final ReceiptsFolderDetailsFragment owner;

    public DismissCleanupListener(ReceiptsFolderDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (owner.syncTaskHelper != null) {
            owner.syncTaskHelper.cancelAll();
            owner.syncTaskHelper = null;
        }
    }
}
