/*
 * Shows the outcome of a request as the message of an AlertDialog that already exists. The dialog
 * is the handler's only state, and the parent screen argument is accepted but not kept.
 */
package app.screens;

import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.util.DimensionUtils;
import app.util.ListTagHandler;
import androidx.appcompat.app.AlertDialog;

/**
 * Passes either the response, rendered from HTML, or the failure message to dialog.setMessage.
 */
public class ErrorDialogCallback extends OwnedResponseHandler {
	
	public final AlertDialog dialog;
	
	public ErrorDialogCallback(@SuppressWarnings("unused") ReceiptPointsFragment parentScreen, BaseLocationFragment ownerWindow, AlertDialog dialog) {
		super(ownerWindow);
		this.dialog = dialog;
	}
	
	@Override
	public boolean shouldRetry(Exception e) {
		dialog.setMessage(e.getMessage());
		// After the failure message is shown, true is always returned.
		return true;
	}
	
	@Override
	public void onFinished(ApiResult result) {
		String message = result.getString();
		// A null reply string becomes empty, so the HTML conversion always gets text, with
		// ListTagHandler handling list tags.
		message = message == null ? "" : message;
		dialog.setMessage(DimensionUtils.fromHtml(message, null, new ListTagHandler()));
	}
	
}
