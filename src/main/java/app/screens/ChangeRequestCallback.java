/*
 * Handles the response to restoring expenses on the receipts archive screen. Every outcome ends
 * the restore state through finishRestoreExpenses, and a finished request then reloads all data
 * with reloadAll(false).
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ChangeRequestCallback extends OwnedResponseHandler {
	public final ReceiptsArchiveFragment window;

	public ChangeRequestCallback (ReceiptsArchiveFragment window, BaseLocationFragment owner) {
		super(owner);
		this.window = window;
	}

	@Override
	public boolean shouldRetry (Exception error) {
		ReceiptsArchiveFragment.finishRestoreExpenses(window);
		// The error code is resolved, but no code gets special handling here
		switch (EnumTables.toZeroBased(getErrorCode(error))) {
		}
		// Returns true only when this handler is a NearbyPlacesCallback.
		return (Object) this instanceof NearbyPlacesCallback;
	}

	@Override
	public void onProgress (int progress) {
		// Progress is treated like an end of the restore.
		ReceiptsArchiveFragment.finishRestoreExpenses(window);
	}

	@Override
	public void onFinished (ApiResult result) {
		ReceiptsArchiveFragment.finishRestoreExpenses(window);
		window.reloadAll(false);
	}
}
