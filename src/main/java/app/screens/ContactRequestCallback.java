package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Callback that fills the icon chooser with categories from a JSON array.
 */
public class ContactRequestCallback extends OwnedResponseHandler {
	public final FolderIconChooserWindow owner;

	public ContactRequestCallback(FolderIconChooserWindow owner, BaseLocationFragment fragment) {
		super(fragment);

		this.owner = owner;
	}

	@Override
	public void onCancel(int id) {
		FolderIconChooserWindow.hideLoading(owner);
	}
	@Override
	public void onSuccess(ApiResult apiResponse) {
		FolderIconChooserWindow.hideLoading(owner);
		FolderIconChooserWindow.applyCategories(owner, apiResponse.getJsonArray());
	}

	@Override
	public void onResponse(ApiResult apiResponse) {
		FolderIconChooserWindow.hideLoading(owner);

		// A null result only hides the loading state. The categories already shown are left as
		// they are.
		if (apiResponse == null) {
			return;
		}

		FolderIconChooserWindow.applyCategories(owner, apiResponse.getJsonArray());
	}

	@Override
	public boolean onFailure(Exception networkError) {
		FolderIconChooserWindow.hideLoading(owner);

		// Returns true only when this handler is also a RetryableError.
		return ((Object) this instanceof RetryableError);
	}
}
