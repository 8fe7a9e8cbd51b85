/*
 * Handles responses for ReceiptsFolderDetailsFragment, and every callback first calls
 * onArchivedFailed on the owner. onProgress and shouldRetry also stop refreshing. onFinished and a
 * non-null onResult pass the response JSON to handleBudgetResponse. shouldRetry returns true for
 * every exception, because its switch has only a default case.
 */
package app.screens;

import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class ReceiptsRequestCallback extends OwnedResponseHandler {
	public final ReceiptsFolderDetailsFragment owner;

	public ReceiptsRequestCallback(ReceiptsFolderDetailsFragment owner, BaseLocationFragment callbackTarget) {
		super(callbackTarget);
		this.owner = owner;
	}

	@Override
	public void onProgress(int requestId) {
		ReceiptsFolderDetailsFragment.onArchivedFailed(owner);
		ReceiptsFolderDetailsFragment.stopRefreshing(owner);
	}

	@Override
	public void onFinished(ApiResult s) {
		ReceiptsFolderDetailsFragment.onArchivedFailed(owner);
		ReceiptsFolderDetailsFragment.handleBudgetResponse(owner, s.getJsonObject());
	}

	@Override
	public void onResult(ApiResult partialResponse) {
		ReceiptsFolderDetailsFragment.onArchivedFailed(owner);
		if (partialResponse != null) {
			ReceiptsFolderDetailsFragment.handleBudgetResponse(owner, partialResponse.getJsonObject());
		}
	}

	@Override
	public boolean shouldRetry(Exception e) {
		ReceiptsFolderDetailsFragment.onArchivedFailed(owner);
		ReceiptsFolderDetailsFragment.stopRefreshing(owner);
		int errorCode = getErrorCode(e);
		// no error code gets special handling here
		switch (errorCode) {
			default:
				break;
		}
		return true;
	}
}
