/*
 * Marks on the owning receipt window that the expected company info was shown, then closes the
 * dialog.
 */
package app.screens;

import android.content.DialogInterface;

public class DismissDialogClickListener implements DialogInterface.OnClickListener {

    public final AddReceiptWindow owner;

    public DismissDialogClickListener(AddReceiptWindow owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        owner.expectedCompanyInfoShowed = true;
        dialog.dismiss();
    }
}
