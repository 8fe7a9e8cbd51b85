package app.screens;

import android.content.DialogInterface;

/**
 * The owner is not kept. The click only closes the dialog.
 */
public class DismissClickListener13 implements DialogInterface.OnClickListener
{
    public DismissClickListener13(ReceiptsFolderDetailsFragment owner)
    {}

    @Override public void onClick(DialogInterface dialogInterface, int which)
    {
        dialogInterface.dismiss();
    }
}
