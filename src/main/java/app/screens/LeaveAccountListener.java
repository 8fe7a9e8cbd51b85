/*
 * Confirm-button handler that marks the owning folders screen as loading, starts its refresh
 * spinner, sends an async leave request for the extended budget and closes the dialog;
 * RemoveBudgetCallback receives the reply.
 */
package app.screens;

import android.content.DialogInterface;

import app.net.ApiRequest;

public class LeaveAccountListener implements DialogInterface.OnClickListener
{

	public final ReceiptsFoldersFragment owner;

	public LeaveAccountListener(ReceiptsFoldersFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.isLoading = true;
		owner.swipeRefreshLayout.setRefreshing(true);
		owner.getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/ExtendedBudget/leave", null, null, null), new RemoveBudgetCallback(owner, owner));
		dialog.dismiss();
	}

}
