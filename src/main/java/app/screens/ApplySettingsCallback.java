/*
 * Handles the response to saving a folder's purchase category. Every outcome ends the folder
 * screen's loading state, refresh and progress, and only a finished request stores the new
 * category on the folder and redraws its icon.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.model.PurchaseCategory;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ApplySettingsCallback extends OwnedResponseHandler {
	public final ReceiptsFolderDetailsFragment window;
	public final PurchaseCategory settings;

	public ApplySettingsCallback (ReceiptsFolderDetailsFragment window, BaseLocationFragment owner, PurchaseCategory settings) {
		super(owner);
		this.window = window;
		this.settings = settings;
	}

	@Override
	public boolean shouldRetry (Exception error) {
		window.loading = false;
		ReceiptsFolderDetailsFragment.stopRefreshing(window);
		window.hideProgress();
		// Returns true only when this handler is a NearbyPlacesCallback.
		return (Object) this instanceof NearbyPlacesCallback;
	}

	@Override
	public void onProgress (int progress) {
		window.loading = false;
		ReceiptsFolderDetailsFragment.stopRefreshing(window);
		window.hideProgress();
	}

	@Override
	public void onFinished (ApiResult result) {
		window.loading = false;
		ReceiptsFolderDetailsFragment.stopRefreshing(window);
		window.hideProgress();
		// The category is applied only after the server confirms it, so a failed save leaves the
		// folder's old category in place.
		window.folder.purchaseCategory = settings;
		window.updateCategoryIcon(false);
	}
}
