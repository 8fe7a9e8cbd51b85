package app.screens;

import android.content.DialogInterface;

/**
 * a simple action for onClick events to do nothing but call dismiss of the dialog
 */
public class ResetPasswordCancelClickListener implements DialogInterface.OnClickListener {
	/**
	 * The parent window is accepted but never stored.
	 */
	public ResetPasswordCancelClickListener(ResetPasswordWindow parentFragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
