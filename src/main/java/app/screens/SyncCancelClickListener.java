/*
 * A dialog button listener that only dismisses the dialog; the owner passed to the constructor is
 * not kept.
 */
package app.screens;

import android.content.DialogInterface;

public class SyncCancelClickListener implements DialogInterface.OnClickListener
{
    public SyncCancelClickListener(ReceiptsFolderDetailsFragment owner)
    {}

    @Override public void onClick(DialogInterface dialogInterface, int which)
    {
        dialogInterface.dismiss();
    }
}
