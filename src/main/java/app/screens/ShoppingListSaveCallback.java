/*
 * Handles the server's reply to saving a shopping list from its settings window. Every outcome
 * first ends the window's saving state. A finished save closes the window, and one specific error
 * code shows the removed dialog instead.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class ShoppingListSaveCallback extends OwnedResponseHandler {

	public final ShoppingListSettingsWindow owner;
	
	public ShoppingListSaveCallback(ShoppingListSettingsWindow owner, BaseLocationFragment fragment) {
		super(fragment);
		this.owner = owner;
	}

	@Override
	public boolean shouldRetry(Exception e) {
		ShoppingListSettingsWindow.finishSaving(owner);

		int errCode = getErrorCode(e);
		if (EnumTables.toZeroBased(errCode) != 289) {
			// For any other code, the result depends only on whether this handler is itself a
			// RetryableError.
			return ((Object) this) instanceof RetryableError;
		}
		owner.showRemovedDialog();
		return true;
	}

	@Override
	public void onProgress(int code) {
		ShoppingListSettingsWindow.finishSaving(owner);
	}

	@Override
	public void onFinished(ApiResult response) {
		ShoppingListSettingsWindow.finishSaving(owner);

		owner.getMainActivity().popWindow();
	}

}
