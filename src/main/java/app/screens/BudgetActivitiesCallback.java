/*
 * Handles a receipts request for a ReceiptsFragment. Each callback first resets the fragment's
 * loading state and hides its refresh indicator. onResult appends the returned array and sets the
 * fragment's cached flag when the result came from cache. onFinished reads that flag to choose
 * between reloading and appending.
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class BudgetActivitiesCallback extends OwnedResponseHandler {
	public final ReceiptsFragment fragment;

	public BudgetActivitiesCallback(ReceiptsFragment fragment, BaseLocationFragment owner) {
		super(owner);
		this.fragment = fragment;
	}

	@Override
	public void onFinished(ApiResult result) {
		ReceiptsFragment.resetLoading(fragment);
		ReceiptsFragment.hideRefreshIndicator(fragment);

		// If an earlier cached result set the flag, loading restarts with restartLoading(false)
		// instead of appending this array.
		if (fragment.cached) {
			fragment.restartLoading(false);
		} else {
			ReceiptsFragment.appendReceipts(fragment, result.getJsonArray());
		}
	}

	@Override
	public void onResult(ApiResult result) {
		ReceiptsFragment.resetLoading(fragment);
		ReceiptsFragment.hideRefreshIndicator(fragment);

		// A null result changes neither the cached flag nor the list.
		if (result != null) {
			if (result.fromCache) {
				fragment.cached = true;
			}

			ReceiptsFragment.appendReceipts(fragment, result.getJsonArray());
		}
	}

	@Override
	public boolean shouldRetry(Exception e) {
		ReceiptsFragment.resetLoading(fragment);
		ReceiptsFragment.hideRefreshIndicator(fragment);
		getErrorCode(e);

		return (Object) this instanceof RetryableError;
	}

	@Override
	public void onProgress(int state) {
		ReceiptsFragment.resetLoading(fragment);
		ReceiptsFragment.hideRefreshIndicator(fragment);
	}
}
