/*
 * Dismisses the dialog on click and does nothing else, and the constructor discards its
 * BaseLocationFragment.
 */
package app.screens;

import android.content.DialogInterface;

public class RegistrationCancelClickListener implements DialogInterface.OnClickListener {
	public RegistrationCancelClickListener(BaseLocationFragment owner) {}

    @Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
	}
}
