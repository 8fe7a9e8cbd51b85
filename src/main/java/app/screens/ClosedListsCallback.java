/*
 * Takes the response to the closed shopping lists request and passes it back to the owning
 * ShoppingListsFragment. Every callback first calls finishClosedLoad. Results append their JSON
 * array to the shared results list. A result served from cache sets closedNeedsReload, so
 * onFinished then runs a full reload instead of appending again.
 */
package app.screens;

import java.util.ArrayList;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ClosedListsCallback extends OwnedResponseHandler {

	public final ShoppingListsFragment owner;
	public final ArrayList results;

	public ClosedListsCallback(final ShoppingListsFragment owner, BaseLocationFragment fragment, final ArrayList results) {
		super(fragment);
		this.owner = owner;
		this.results = results;
	}

	@Override
	public void onProgress(int progress) {

		ShoppingListsFragment.finishClosedLoad(owner);

	}

	@Override
	public void onResult(ApiResult result) {
		ShoppingListsFragment.finishClosedLoad(owner);

		if (result != null) {

			if (result.fromCache) {
				// Cached data is shown now but marked as stale, so onFinished reloads everything.
				owner.closedNeedsReload = true;
			}

			ShoppingListsFragment.appendClosedLists(owner, result.getJsonArray(), results);

		}

	}

	@Override
	public void onFinished(ApiResult result) {

		ShoppingListsFragment.finishClosedLoad(owner);

		// The flag set in onResult chooses between a fresh reload and appending the final array.
		if (owner.closedNeedsReload) {
			owner.reloadAll(false);
		} else {
			ShoppingListsFragment.appendClosedLists(owner, result.getJsonArray(), results);
		}

	}

	@Override
	public boolean shouldRetry(Exception e) {
		ShoppingListsFragment.finishClosedLoad(owner);

		int errorCode = getErrorCode(e);

		switch (EnumTables.toZeroBased(errorCode)) {

			default: break;

		}
		// Reports the error as handled only if this handler is also an RetryableError.
		return ((Object) this) instanceof RetryableError;
	}

}
