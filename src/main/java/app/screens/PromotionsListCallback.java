/*
 * Handles the promotions list response. Every outcome hides the loading indicator and stops
 * refreshing, and a result or finished response feeds its JSON array to onPromotionsLoaded.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class PromotionsListCallback extends OwnedResponseHandler {
	public final PromotionsWindow window;

	public PromotionsListCallback (PromotionsWindow window, BaseLocationFragment owner) {
		super(owner);
		this.window = window;
	}

	@Override
	public boolean shouldRetry (Exception error) {
		PromotionsWindow.hideLoading(window);
		PromotionsWindow.stopRefreshing(window);
		// The error code is resolved, but no code gets special handling here
		switch (EnumTables.toZeroBased(getErrorCode(error))) {
		}
		// Returns true only for a NearbyPlacesCallback.
		return (Object) this instanceof NearbyPlacesCallback;
	}

	@Override
	public void onProgress (int progress) {
		PromotionsWindow.hideLoading(window);
		PromotionsWindow.stopRefreshing(window);
	}

	@Override
	public void onResult (ApiResult result) {
		PromotionsWindow.hideLoading(window);
		PromotionsWindow.stopRefreshing(window);
		if (result != null) {
			// A cached result is shown at once and sets reloadFromStart, so the later onFinished
			// calls reloadPromotions(false) instead of applying its own array.
			if (result.fromCache) {
				window.reloadFromStart = true;
			}
			PromotionsWindow.onPromotionsLoaded(window, result.getJsonArray());
		}
	}

	@Override
	public void onFinished (ApiResult result) {
		PromotionsWindow.hideLoading(window);
		PromotionsWindow.stopRefreshing(window);
		// reloadFromStart is not reset at this point.
		if (window.reloadFromStart) {
			window.reloadPromotions(false);
		} else {
			PromotionsWindow.onPromotionsLoaded(window, result.getJsonArray());
		}
	}
}
