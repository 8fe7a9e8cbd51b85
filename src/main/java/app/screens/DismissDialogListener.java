/*
 * Dialog click listener that dismisses the dialog on any button; its constructor ignores the
 * fragment argument.
 */
package app.screens;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener
{

	public DismissDialogListener(ReceiptsFolderDetailsFragment window)
	{
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

}
