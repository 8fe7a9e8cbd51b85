/*
 * Dialog button listener that only dismisses the dialog; the AddReceiptWindow argument is accepted
 * but not stored.
 */
package app.screens;

import android.content.DialogInterface;

public class DismissOnClickListener
    implements DialogInterface.OnClickListener
{

    @Override
    public void onClick(DialogInterface dialoginterface, int which)
    {
        dialoginterface.dismiss();
    }

    public DismissOnClickListener(AddReceiptWindow addreceiptwindow)
    {
    }
}
