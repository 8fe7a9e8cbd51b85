package app.screens;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

/**
 * Callback for a CompanyProfileFragment request. Every path first calls onCustomTabRequestFailed.
 * onResult tolerates a null result, whereas onFinished reads the response unchecked.
 */
public class CustomTabCallback extends OwnedResponseHandler {

    public final CompanyProfileFragment owner;

    public CustomTabCallback(CompanyProfileFragment owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        CompanyProfileFragment.onCustomTabRequestFailed(owner);
        return this instanceof RetryableError;
    }

    @Override
    public void onProgress(final int progress) {
        CompanyProfileFragment.onCustomTabRequestFailed(owner);
    }

    @Override
    public void onResult(final ApiResult result) {
        CompanyProfileFragment.onCustomTabRequestFailed(owner);
        // A null result skips loading the custom tab and leaves only the first call's effect.
        if (result != null) {
            CompanyProfileFragment.onCustomTabLoaded(owner, result.getJsonObject());
        }
    }

    @Override
    public void onFinished(ApiResult response) {
        CompanyProfileFragment.onCustomTabRequestFailed(owner);

        CompanyProfileFragment.onCustomTabLoaded(owner, response.getJsonObject());
    }
}
