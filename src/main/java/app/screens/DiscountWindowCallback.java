/*
 * Feeds JSON arrays from a request's responses into a CompanyHistoryWindow. Each callback first
 * clears the window's loading flag and refresh indicator, so they stop however the request ends.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class DiscountWindowCallback extends OwnedResponseHandler {
	public final CompanyHistoryWindow window;

	public DiscountWindowCallback(CompanyHistoryWindow owner, BaseLocationFragment target) {
		super(target);

		this.window = owner;
	}

	@Override
	public boolean shouldRetry(Exception exception) {
		CompanyHistoryWindow.resetLoading(window);
		CompanyHistoryWindow.stopRefresh(window);
		int errCode = getErrorCode(exception);

		// Retrying depends only on whether this object is also a NearbyPlacesCallback.
		return (Object) this instanceof NearbyPlacesCallback;
	}

	@Override
	public void onResult(ApiResult result) {
		CompanyHistoryWindow.resetLoading(window);
		CompanyHistoryWindow.stopRefresh(window);

		if(result != null) {
			// A cached result marks the window to load everything once the request finishes.
			if(result.fromCache) {
				window.includeAll = true;
			}

			CompanyHistoryWindow.addItems(window, result.getJsonArray());
		}
	}

	@Override
	public void onFinished(ApiResult result) {
		CompanyHistoryWindow.resetLoading(window);
		CompanyHistoryWindow.stopRefresh(window);

		// When a cached result set this flag, the window reloads instead of appending the final
		// array.
		if(window.includeAll) {
			window.reload(false);
		} else {
			CompanyHistoryWindow.addItems(window, result.getJsonArray());
		}
	}

	@Override
	public void onProgress(int progress) {
		CompanyHistoryWindow.resetLoading(window);
		CompanyHistoryWindow.stopRefresh(window);
	}
}
