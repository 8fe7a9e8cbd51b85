/*
 * Feeds a requested JSON object into CompanyProfileFragment.onPrizeLoaded. Every callback first
 * calls onPrizeRequestFailed on the owner, including both success paths, so that call always runs
 * before any data is applied. onResult with a null reply stops after that call.
 */
package app.screens;

import org.json.JSONObject;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class DetailRequestCallback extends OwnedResponseHandler {
	public final CompanyProfileFragment owner;

	public DetailRequestCallback(CompanyProfileFragment owner, BaseLocationFragment fragment) {
		super(fragment);

		this.owner = owner;
	}

	@Override
	public void onProgress(int attempt) {
		CompanyProfileFragment.onPrizeRequestFailed(owner);
	}

	@Override
	public void onFinished(ApiResult apiResponse) {
		CompanyProfileFragment.onPrizeRequestFailed(owner);
		CompanyProfileFragment.onPrizeLoaded(owner, apiResponse.getJsonObject());
	}

	@Override
	public void onResult(ApiResult apiResponse) {
		CompanyProfileFragment.onPrizeRequestFailed(owner);

		if (apiResponse == null) {
			return;
		}

		JSONObject responseData = apiResponse.getJsonObject();

		CompanyProfileFragment.onPrizeLoaded(owner, responseData);
	}

	@Override
	public boolean shouldRetry(Exception networkError) {
		CompanyProfileFragment.onPrizeRequestFailed(owner);

		int errorCodeAsEnum = getErrorCode(networkError);
		// No codes are listed, so every error falls to the return below. It returns true only for
		// a RetryableError handler.
		switch (EnumTables.toZeroBased(errorCodeAsEnum)) {
		default:
			break;
		}

		return ((Object) this instanceof RetryableError);

	}
}
