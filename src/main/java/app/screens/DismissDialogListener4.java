package app.screens;

import android.content.DialogInterface;

/**
 * The owner is ignored, and any button just dismisses the dialog.
 */
public class DismissDialogListener4 implements DialogInterface.OnClickListener {
	public DismissDialogListener4(ReceiptDetailsFragment owner) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
