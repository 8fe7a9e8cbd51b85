/*
 * Handles the reply to creating a shopping list from a ShoppingListCreatorWindow. Every callback
 * first resets the form. A failure shows the exception message. Success opens the new list's
 * details window, asking it to start by adding a product.
 */
package app.screens;

import android.os.Bundle;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ShoppingListCreateCallback extends OwnedResponseHandler {
	
	public final ShoppingListCreatorWindow parentScreen;

	public ShoppingListCreateCallback(ShoppingListCreatorWindow shoppingListCreatorWindow, BaseLocationFragment ownerWindow) {
		super(ownerWindow);
		this.parentScreen = shoppingListCreatorWindow;
	}

	@Override
	public boolean shouldRetry(Exception e) {
		ShoppingListCreatorWindow.resetForm(parentScreen);
		
		parentScreen.showError(e.getMessage());
		
		return (Object) this instanceof NearbyPlacesCallback;
	}
	
	@Override
	public void onFinished(ApiResult result) {
		ShoppingListCreatorWindow.resetForm(parentScreen);
		
		Object data = result.data;
		// The list id is read from numeric reply data; for example, an Integer 42 becomes 42L,
		// while null or any non-number gives 0.
		long id = data instanceof Number ? ((Number) data).longValue() : 0;
		
		// open the created list, or just close this window when no id came back
		if (id != 0) {
			ShoppingListDetailsWindow detailsWindow = new ShoppingListDetailsWindow();
			Bundle args = new Bundle();
			args.putLong("listId", id);
			args.putBoolean("addProductOnStart", true);
			detailsWindow.setArguments(args);
			// The stack is trimmed with popWindowsTo only if the details window was actually
			// shown.
			if (parentScreen.getMainActivity().showWindow(detailsWindow, true)) {
				parentScreen.getMainActivity().popWindowsTo(1, true, true);
			}
		} else {
			parentScreen.getMainActivity().popWindow();
		}
	}
	
	@Override
	public void onProgress(int percent) {
		ShoppingListCreatorWindow.resetForm(parentScreen);
	}
	
}
