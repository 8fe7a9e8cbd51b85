/*
 * Handles the receipts statistics request. Every outcome resets the request state and stops
 * refreshing, and result and finished responses pass their JSON array to setReceiptsData. After
 * progress, a receipts request queued in the meantime is sent.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class SyncRequestCallback extends OwnedResponseHandler {
	public final ReceiptsStatisticsFragment window;

	public SyncRequestCallback (ReceiptsStatisticsFragment window, BaseLocationFragment owner) {
		super(owner);
		this.window = window;
	}

	@Override
	public boolean shouldRetry (Exception error) {
		ReceiptsStatisticsFragment.resetRequestState(window);
		window.stopRefreshing();
		// The error code is resolved, but no code gets special handling here
		switch (EnumTables.toZeroBased(getErrorCode(error))) {
		}
		// Returns true only for a NearbyPlacesCallback.
		return (Object) this instanceof NearbyPlacesCallback;
	}

	@Override
	public void onProgress (int progress) {
		ReceiptsStatisticsFragment.resetRequestState(window);
		window.stopRefreshing();
		// A queued receipts request becomes the current one and runs only if the activity exists
		// and is not paused; it is dropped otherwise, because pendingReceiptsRequest is cleared
		// either way.
		if (window.pendingReceiptsRequest != null) {
			if (window.getMainActivity() != null && !window.getMainActivity().paused) {
				window.receiptsRequest = window.pendingReceiptsRequest;
				window.executeReceiptsRequest(false, window.receiptsRequest);
			}
			window.pendingReceiptsRequest = null;
		}
	}

	@Override
	public void onResult (ApiResult result) {
		ReceiptsStatisticsFragment.resetRequestState(window);
		window.stopRefreshing();
		if (result != null) {
			if (result.fromCache) {
				// Once alternateReceiptsQuery is set, onFinished no longer applies its array, so the data
				// shown here stays.
				window.alternateReceiptsQuery = true;
			}
			ReceiptsStatisticsFragment.setReceiptsData(window, result.getJsonArray());
		}
	}

	@Override
	public void onFinished (ApiResult result) {
		ReceiptsStatisticsFragment.resetRequestState(window);
		window.stopRefreshing();
		// A finished response applies its array only when no cached result has already been shown.
		if (!window.alternateReceiptsQuery) {
			ReceiptsStatisticsFragment.setReceiptsData(window, result.getJsonArray());
		}
	}

}
