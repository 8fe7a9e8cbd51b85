/*
 * Handles a reply for FiltersWindow. Errors and progress both end loading, stop the refresh if
 * idle and refresh the system offers, while a finished reply ends loading and calls loadFilters
 * with true.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class MarketingOffersCallback extends OwnedResponseHandler {
	public final FiltersWindow owner;

	public MarketingOffersCallback(FiltersWindow owner, BaseLocationFragment target) {
		super(target);
		this.owner = owner;
	}

	@Override
	public boolean shouldRetry(Exception e) {
		FiltersWindow.finishLoading(owner);
		FiltersWindow.stopRefreshIfIdle(owner);
		owner.refreshSystemOffers();
		// Returns true only when this handler is also a NearbyPlacesCallback.
		return (Object) this instanceof NearbyPlacesCallback;
	}

	@Override
	public void onProgress(int progress) {
		FiltersWindow.finishLoading(owner);
		FiltersWindow.stopRefreshIfIdle(owner);
		owner.refreshSystemOffers();
	}

	@Override
	public void onFinished(ApiResult result) {
		FiltersWindow.finishLoading(owner);
		owner.loadFilters(true);
	}
}
