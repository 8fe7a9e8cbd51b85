/*
 * Finishes adding a receipt to a folder from an AddReceiptExpenseFragment. Every callback first
 * restores the form through hideProgressAndEnable. On success, if showFolderDetails is set, the
 * folder's details window opens flagged with "newReceiptAdded" and the stack is trimmed; otherwise
 * pending result 1 is set and the window is left with a back press.
 */
package app.screens;

import android.os.Bundle;

import app.json.NearbyPlacesCallback;
import app.model.Folder;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class FolderCallback extends OwnedResponseHandler {
	
	public final AddReceiptExpenseFragment parentScreen;
	public final Folder folder;

	public FolderCallback(AddReceiptExpenseFragment parentScreen, BaseLocationFragment ownerWindow, Folder folder) {
		super(ownerWindow);
		this.parentScreen = parentScreen;
		this.folder = folder;
	}

	@Override
	public boolean shouldRetry(Exception e) {
		AddReceiptExpenseFragment.hideProgressAndEnable(parentScreen);
		int errorCode = getErrorCode(e);
		// Error code 1 shows no message and returns the type-check flag; any other code puts the
		// exception message into errorView and returns true.
		if (errorCode == 1) {
			return (Object) this instanceof NearbyPlacesCallback;
		} else {
			parentScreen.errorView.setText(e.getMessage());
		}
		return true;
	}
	
	@Override
	public void onFinished(ApiResult result) {
		AddReceiptExpenseFragment.hideProgressAndEnable(parentScreen);
		if (parentScreen.showFolderDetails) {
			ReceiptsFolderDetailsFragment detailsFragment = new ReceiptsFolderDetailsFragment();
			Bundle args = new Bundle();
			args.putSerializable("folder", folder);
			args.putBoolean("newReceiptAdded", true);
			detailsFragment.setArguments(args);
			if (this.parentScreen.getMainActivity().showWindow(detailsFragment, true)) {
				this.parentScreen.getMainActivity().popWindowsTo(1, true, true);
			}
		} else {
			// The pending result is set before the back press, so it is already in place when the
			// window is left.
			parentScreen.setPendingResult(1, null);
			this.parentScreen.getMainActivity().onBackPressed();
		}
	}
	
	@Override
	public void onProgress(int percent) {
		AddReceiptExpenseFragment.hideProgressAndEnable(parentScreen);
	}
	
}
