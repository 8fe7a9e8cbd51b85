package app.screens;

import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.util.DimensionUtils;
import app.util.ListTagHandler;

/**
 * Passes either the response, rendered from HTML, or the failure message to dialog.i.
 */
public class ErrorDialogCallback extends OwnedResponseHandler {
	
	public final androidx.appcompat.app.b_2 dialog;
	
	public ErrorDialogCallback(@SuppressWarnings("unused") ReceiptPointsFragment parentScreen, BaseLocationFragment ownerWindow, androidx.appcompat.app.b_2 dialog) {
		super(ownerWindow);
		this.dialog = dialog;
	}
	
	@Override
	public boolean shouldRetry(Exception e) {
		dialog.i(e.getMessage());
		// Every failure returns true after the message is shown.
		return true;
	}
	
	@Override
	public void onFinished(ApiResult result) {
		String message = result.getString();
		// A null response is shown as empty text instead of being parsed.
		message = message == null ? "" : message;
		dialog.i(DimensionUtils.fromHtml(message, null, new ListTagHandler()));
	}
	
}
