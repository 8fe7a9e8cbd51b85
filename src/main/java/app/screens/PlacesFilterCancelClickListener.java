/*
 * Dismisses the dialog for whichever button is pressed; the search window handed to the
 * constructor is not stored.
 */
package app.screens;

import android.content.DialogInterface;

public class PlacesFilterCancelClickListener implements DialogInterface.OnClickListener {
	public PlacesFilterCancelClickListener(PlacesSearchWindow outer) {
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
