/*
 * Handles a request from the receipts folders screen. Each outcome clears isLoading and calls
 * finishLoading, and a finished request then loads the budget with loadBudget(false).
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class RetryRequestCallback extends OwnedResponseHandler {
	public final ReceiptsFoldersFragment window;

	public RetryRequestCallback (ReceiptsFoldersFragment window, BaseLocationFragment owner) {
		super(owner);
		this.window = window;
	}

	@Override
	public boolean shouldRetry (Exception error) {
		window.isLoading = false;
		ReceiptsFoldersFragment.finishLoading(window);
		// Returns true only for a NearbyPlacesCallback.
		return (Object) this instanceof NearbyPlacesCallback;
	}

	@Override
	public void onProgress (int progress) {
		window.isLoading = false;
		ReceiptsFoldersFragment.finishLoading(window);
	}

	@Override
	public void onFinished (ApiResult result) {
		window.isLoading = false;
		ReceiptsFoldersFragment.finishLoading(window);
		window.loadBudget(false);
	}
}
