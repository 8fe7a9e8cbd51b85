/*
 * Relays a request's outcome to a NewsletterDetailsWindow: every callback first calls hideLoading,
 * and onResult and onFinished then hand the result's JSON object to onNewsletterLoaded.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class SlideRequestCallback extends OwnedResponseHandler {

    public final NewsletterDetailsWindow owner;

    public SlideRequestCallback(NewsletterDetailsWindow owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResult result) {
        NewsletterDetailsWindow.hideLoading(owner);
        // A null result only hides the loading state, with nothing passed on.
        if (result != null) {
            NewsletterDetailsWindow.onNewsletterLoaded(owner, result.getJsonObject());
        }
    }

    @Override
    public void onProgress(int i) {
        NewsletterDetailsWindow.hideLoading(owner);
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        NewsletterDetailsWindow.hideLoading(owner);
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onFinished(ApiResult result) {
        NewsletterDetailsWindow.hideLoading(owner);
        // Expects a non-null result, since it is dereferenced here without the check onResult
        // makes.
        NewsletterDetailsWindow.onNewsletterLoaded(owner, result.getJsonObject());
    }
}
