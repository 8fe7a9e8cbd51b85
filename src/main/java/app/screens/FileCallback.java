/*
 * Applies the server's reply after a receipt file is saved from a ReceiptDetailsFragment. Every
 * callback first calls ReceiptDetailsFragment.onSaveFailed on the screen. A returned JSON object
 * replaces the screen's receiptFile, rebinds it, clears the edit state and stores it as a pending
 * result with "fileDeleted" false. A reply without an object closes the window.
 */
package app.screens;

import android.os.Bundle;

import org.json.JSONObject;

import app.json.NearbyPlacesCallback;
import app.model.StorageFile;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class FileCallback extends OwnedResponseHandler {
	
	public final ReceiptDetailsFragment parentScreen;

	public FileCallback(ReceiptDetailsFragment parentScreen, BaseLocationFragment ownerWindow) {
		super(ownerWindow);
		this.parentScreen = parentScreen;
	}

	@Override
	public boolean shouldRetry(Exception e) {
		ReceiptDetailsFragment.onSaveFailed(parentScreen);
		return (Object) this instanceof NearbyPlacesCallback;
	}
	
	@Override
	public void onFinished(ApiResult result) {
		
		ReceiptDetailsFragment.onSaveFailed(parentScreen);
		
		JSONObject fileObject = result.getJsonObject();
		if (fileObject != null) {
			// receiptFile is assigned before bindFile, setHeaderText and the result bundle,
			// because each of these reads the new file.
			parentScreen.receiptFile = new StorageFile(fileObject);
			parentScreen.bindFile(parentScreen.receiptFile);
			parentScreen.clearEditFocus();
			
			parentScreen.isDataChanged = false;
			parentScreen.hideWarrantyViews();
			
			parentScreen.setHeaderText(parentScreen.receiptFile.fileName);	
			parentScreen.backdrop.animateTitleChange(parentScreen.layoutFlags.style, 200);
			
			Bundle args = new Bundle();
			args.putSerializable("file", parentScreen.receiptFile);
			args.putBoolean("fileDeleted", false);
			// The saved file goes back as pending result 1 with "fileDeleted" false, so the
			// receiving screen can tell an update from a deletion.
			parentScreen.setPendingResult(1, args);
		} else {
			parentScreen.getMainActivity().popWindow();
		}
		
	}
	
	@Override
	public void onProgress(int percent) {
		ReceiptDetailsFragment.onSaveFailed(parentScreen);
	}
	
}
