/*
 * Passes the country list response to a PostalCodeFragment. Each callback first resets the
 * fragment's country-loading state. Results and the final response hand their JSON array to
 * setCountries. shouldRetry asks for a retry only when this handler is also a RetryableError.
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class CountriesLoadCallback extends OwnedResponseHandler {

	public final PostalCodeFragment owner;

	public CountriesLoadCallback(PostalCodeFragment owner, BaseLocationFragment fragment) {
		super(fragment);
		this.owner = owner;
	}

	@Override
	public void onProgress(int progress) {
		PostalCodeFragment.resetCountryLoading(owner);
	}

	@Override
	public void onResult(ApiResult result) {
		PostalCodeFragment.resetCountryLoading(owner);

		if (result != null) {
			PostalCodeFragment.setCountries(owner, result.getJsonArray());
		}
	}

	@Override
	public void onFinished(ApiResult result) {
		PostalCodeFragment.resetCountryLoading(owner);
		PostalCodeFragment.setCountries(owner, result.getJsonArray());
	}

	@Override
	public boolean shouldRetry(Exception e) {
		PostalCodeFragment.resetCountryLoading(owner);
		return ((Object) this) instanceof RetryableError;
	}

}
