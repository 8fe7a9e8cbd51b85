/*
 * Cancel listener for the invitation removal dialog. It only dismisses the dialog, and the
 * BudgetCreatorFragment argument is not stored.
 */
package app.screens;

import android.content.DialogInterface;

public class InvitationRemoveCancelClickListener
    implements DialogInterface.OnClickListener
{

    @Override
    public void onClick(DialogInterface dialoginterface, int which)
    {
        dialoginterface.dismiss();
    }

    public InvitationRemoveCancelClickListener(BudgetCreatorFragment budgetcreatorfragment)
    {
    }
}
