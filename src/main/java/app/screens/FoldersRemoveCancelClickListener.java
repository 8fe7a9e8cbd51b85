/*
 * Cancel listener for the folders removal dialog. It only dismisses the dialog and ignores its
 * fragment argument.
 */
package app.screens;

import android.content.DialogInterface;

public class FoldersRemoveCancelClickListener implements DialogInterface.OnClickListener
{

    public FoldersRemoveCancelClickListener(ReceiptsFoldersFragment receiptsFoldersFragment)
    {

    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
