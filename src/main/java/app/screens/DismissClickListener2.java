package app.screens;

import android.content.DialogInterface;

/**
 * a simple action for onClick events to do nothing but call dismiss of the dialog
 */
public class DismissClickListener2 implements DialogInterface.OnClickListener {
	/**
	 * The parent window is accepted but never stored.
	 */
	public DismissClickListener2(ResetPasswordWindow parentFragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
