/*
 * Feeds the response of a network request into a CompaniesWindow: each of the four handler methods
 * first calls CompaniesWindow.hideProgress, and the result and finish paths then pass the
 * response's JSON array to CompaniesWindow.showCompanies.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class CompaniesLoadCallback extends OwnedResponseHandler {
    public final CompaniesWindow owner;

    public CompaniesLoadCallback(CompaniesWindow owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner=owner;
    }
    @Override
    public void onProgress(int progress) {
        CompaniesWindow.hideProgress(this.owner);
    }
    @Override
    public void onResult(ApiResult result) {
        CompaniesWindow.hideProgress(this.owner);
        // A null result only hides the progress and leaves the shown companies as they were.
        if(result!=null) {
            CompaniesWindow.showCompanies(this.owner, result.getJsonArray());
        }
    }
    @Override
    public void onFinished(ApiResult apiResult) {
        CompaniesWindow.hideProgress(this.owner);
        CompaniesWindow.showCompanies(this.owner, apiResult.getJsonArray());
    }
    @Override
    public boolean shouldRetry(Exception error) {
        CompaniesWindow.hideProgress(this.owner);
        // The returned flag is true only when this handler is also a NearbyPlacesCallback
        // instance.
        return ((Object) this) instanceof NearbyPlacesCallback;
    }
}
