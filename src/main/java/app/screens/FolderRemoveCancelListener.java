/*
 * Cancel listener for the folder removal dialog. It only dismisses the dialog and does not keep
 * the fragment.
 */
package app.screens;

import android.content.DialogInterface;

public class FolderRemoveCancelListener implements DialogInterface.OnClickListener {

    public FolderRemoveCancelListener(ReceiptsFoldersFragment f) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
