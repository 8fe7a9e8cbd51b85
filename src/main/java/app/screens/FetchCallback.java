/*
 * Delivers newsletter data to a CompanyNewslettersFragment, and every handler method first calls
 * resetLoading on it. onResult appends the response's JSON array and, for a result served from
 * cache, sets the owner's usesAltSort flag. onFinished then reads that flag to choose between
 * reload(false) and appending its own array, so the two calls share state through the owner and
 * their order matters.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class FetchCallback extends OwnedResponseHandler {
    public final CompanyNewslettersFragment owner;

    public FetchCallback(CompanyNewslettersFragment owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }
    @Override
    public void onProgress(int progress) {
        CompanyNewslettersFragment.resetLoading(this.owner);
    }
    @Override
    public void onResult(ApiResult result) {
        CompanyNewslettersFragment.resetLoading(this.owner);
        if(result != null) {
            // Once a cached result has set this flag, the later onFinished call reloads the
            // fragment instead of appending the response array.
            if(result.fromCache) {
                this.owner.usesAltSort = true;
            }
            CompanyNewslettersFragment.appendNewsletters(this.owner, result.getJsonArray());
        }
    }
    @Override
    public void onFinished(ApiResult result) {
        CompanyNewslettersFragment.resetLoading(this.owner);
        if(this.owner.usesAltSort) {
            this.owner.reload(false);
        }
        else {
            CompanyNewslettersFragment.appendNewsletters(this.owner, result.getJsonArray());
        }
    }
    @Override
    public boolean shouldRetry(Exception error) {
        CompanyNewslettersFragment.resetLoading(this.owner);
        // The returned flag is true only when this handler is also a NearbyPlacesCallback
        // instance.
        return ((Object) this) instanceof NearbyPlacesCallback;
    }
}
