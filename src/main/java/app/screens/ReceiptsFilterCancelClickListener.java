/*
 * Closes the dialog whatever button was pressed, without touching the search window, and the
 * constructor ignores its ReceiptsSearchWindow argument.
 */
package app.screens;

import android.content.DialogInterface;

public class ReceiptsFilterCancelClickListener implements DialogInterface.OnClickListener {

    public ReceiptsFilterCancelClickListener(ReceiptsSearchWindow context) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
