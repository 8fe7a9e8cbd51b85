/*
 * Dismisses the dialog for whichever button is pressed; the fragment handed to the constructor is
 * not stored.
 */
package app.screens;

import android.content.DialogInterface;

public class LeaveBudgetCancelClickListener implements DialogInterface.OnClickListener {
    public LeaveBudgetCancelClickListener(ReceiptsFoldersFragment owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
