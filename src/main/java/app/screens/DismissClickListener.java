/*
 * Dialog button listener that only closes the dialog. The fragment passed to its constructor is
 * not stored.
 */
package app.screens;

import android.content.DialogInterface;

public class DismissClickListener implements android.content.DialogInterface.OnClickListener {

    public DismissClickListener(ReceiptsFoldersFragment ref){
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
