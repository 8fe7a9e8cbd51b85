/*
 * Handles a request for the shopping list details screen. Every outcome hides the window progress,
 * and a result or finished response passes its JSON object to onListLoaded.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class DeleteRequestCallback extends OwnedResponseHandler {
	public final ShoppingListDetailsWindow window;

	public DeleteRequestCallback (ShoppingListDetailsWindow window, BaseLocationFragment owner) {
		super(owner);
		this.window = window;
	}

	@Override
	public boolean shouldRetry (Exception error) {
		ShoppingListDetailsWindow.hideWindowProgress(window);
		// Code 289, taken after toZeroBased, shows the list-removed error and returns true; other
		// codes return true only for a NearbyPlacesCallback.
		if (EnumTables.toZeroBased(getErrorCode(error)) != 289) {
			return (Object) this instanceof NearbyPlacesCallback;
		}
		window.showListRemovedError();
		return true;
	}

	@Override
	public void onProgress (int progress) {
		ShoppingListDetailsWindow.hideWindowProgress(window);
	}

	@Override
	public void onResult (ApiResult result) {
		ShoppingListDetailsWindow.hideWindowProgress(window);
		// A null result only hides the progress.
		if (result != null) {
			ShoppingListDetailsWindow.onListLoaded(window, result.getJsonObject());
		}
	}

	@Override
	public void onFinished (ApiResult result) {
		ShoppingListDetailsWindow.hideWindowProgress(window);
		ShoppingListDetailsWindow.onListLoaded(window, result.getJsonObject());
	}

}
