/*
 * Routes the outcome of a request made for a CompanyProfileFragment to that fragment's static
 * hooks. Every callback first calls onShopRequestFailed(owner). onResult and onFinished then pass
 * the response's JSON object to onShopLoaded, and onResult skips that step when the response is
 * null.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class GenderRequestCallback extends OwnedResponseHandler {

    public final CompanyProfileFragment owner;

    /**
     * source is handed to the superclass, while owner is the fragment that every callback reports
     * to.
     */
    public GenderRequestCallback(CompanyProfileFragment owner, BaseLocationFragment source) {
        super(source);
        this.owner = owner;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        CompanyProfileFragment.onShopRequestFailed(owner);
        getErrorCode(exception);
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onResult(ApiResult response) {
        CompanyProfileFragment.onShopRequestFailed(owner);

        if (response != null) {
            CompanyProfileFragment.onShopLoaded(owner, response.getJsonObject());
        }
    }

    @Override
    public void onProgress(int progress) {
        CompanyProfileFragment.onShopRequestFailed(owner);
    }

    @Override
    public void onFinished(ApiResult response) {
        CompanyProfileFragment.onShopRequestFailed(owner);
        CompanyProfileFragment.onShopLoaded(owner, response.getJsonObject());
    }
}
