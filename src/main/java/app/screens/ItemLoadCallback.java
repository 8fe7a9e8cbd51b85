/*
 * Handles the reply to a request owned by a company-profile fragment and forwards it to static
 * methods on CompanyProfileFragment. Every callback first calls onProductsRetry for that fragment.
 * onResult and onFinished then pass the response's JSON object to onCompanyLoaded.
 */
package app.screens;

import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import app.json.RetryableError;

public class ItemLoadCallback extends OwnedResponseHandler {

    public final CompanyProfileFragment window;

    public ItemLoadCallback(CompanyProfileFragment companyProfileFragment, BaseLocationFragment owner) {
        super(owner);
        window = companyProfileFragment;
    }

    @Override
    public void onProgress(int httpStatusCode) {
        CompanyProfileFragment.onProductsRetry(window);
    }

    @Override
    public void onResult(ApiResult response) {
        CompanyProfileFragment.onProductsRetry(window);
        // In onResult, onCompanyLoaded runs only when the response is non-null.
        if (response != null) {
            CompanyProfileFragment.onCompanyLoaded(window, response.getJsonObject());
        }
    }

    @Override
    public void onFinished(ApiResult response) {
        CompanyProfileFragment.onProductsRetry(window);
        CompanyProfileFragment.onCompanyLoaded(window, response.getJsonObject());
    }

    @Override
    public boolean shouldRetry(Exception e) {
        CompanyProfileFragment.onProductsRetry(window);
        int errorCode = getErrorCode(e);
        return (Object) this instanceof RetryableError;
    }
}
