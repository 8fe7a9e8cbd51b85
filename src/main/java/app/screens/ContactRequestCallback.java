/*
 * Delivers the category list requested by CategoryPickerFragment. Each callback hides the owner's
 * loading view first. onFinished, and onResult with a non-null reply, then pass the JSON array to
 * applyCategories. Errors only hide the loader, and count as handled when this handler is also a
 * RetryableError.
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ContactRequestCallback extends OwnedResponseHandler {
	public final CategoryPickerFragment owner;

	public ContactRequestCallback(CategoryPickerFragment owner, BaseLocationFragment fragment) {
		super(fragment);

		this.owner = owner;
	}

	@Override
	public void onProgress(int id) {
		CategoryPickerFragment.hideLoading(owner);
	}
	@Override
	public void onFinished(ApiResult apiResponse) {
		CategoryPickerFragment.hideLoading(owner);
		CategoryPickerFragment.applyCategories(owner, apiResponse.getJsonArray());
	}

	@Override
	public void onResult(ApiResult apiResponse) {
		CategoryPickerFragment.hideLoading(owner);

		if (apiResponse == null) {
			return;
		}

		CategoryPickerFragment.applyCategories(owner, apiResponse.getJsonArray());
	}

	@Override
	public boolean shouldRetry(Exception networkError) {
		CategoryPickerFragment.hideLoading(owner);

		return ((Object) this instanceof RetryableError);
	}
}
