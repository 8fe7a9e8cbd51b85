package app.screens;

import android.content.DialogInterface;

/**
 * Only dismisses the dialog, whichever button was pressed.
 */
public class DismissDialogListener3 implements DialogInterface.OnClickListener {

    public DismissDialogListener3(ReceiptsFoldersFragment f) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
