package app.screens;

import android.content.DialogInterface;

/**
 * Any button dismisses the dialog. The outer window is not kept.
 */
public class DismissClickListener7 implements DialogInterface.OnClickListener {
	public DismissClickListener7(PlacesSearchWindow outer) {
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
