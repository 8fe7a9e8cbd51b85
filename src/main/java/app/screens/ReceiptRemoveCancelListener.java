/*
 * Dismisses the dialog on any button, and the constructor does not keep the ReceiptDetailsFragment
 * it receives.
 */
package app.screens;

import android.content.DialogInterface;

public class ReceiptRemoveCancelListener implements DialogInterface.OnClickListener {
	public ReceiptRemoveCancelListener(ReceiptDetailsFragment owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
