/*
 * Cancel listener for the file removal dialog. It only dismisses the dialog, and the parent
 * fragment argument is not kept.
 */
package app.screens;

import android.content.DialogInterface;

public class FilesRemoveCancelClickListener implements DialogInterface.OnClickListener {
	 
	public FilesRemoveCancelClickListener(@SuppressWarnings("unused") ReceiptsFolderDetailsFragment parent) {
	}

	@Override
	public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
		dialog.dismiss();						
	}
	
}
