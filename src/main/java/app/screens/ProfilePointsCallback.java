/*
 * Handles a points reply for UserProfileFragment2. A result or finished reply hands its JSON
 * object to onProfileLoaded, while progress and errors only show the pager.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Handles the points request. Every callback calls showPager first, so the loading state ends
 * whatever the outcome.
 */
public class ProfilePointsCallback extends OwnedResponseHandler {

    /**
     * The fragment whose pager and profile are updated; the fragment passed to the constructor
     * goes to the base handler instead.
     */
    public final UserProfileFragment2 owner;

    public ProfilePointsCallback(UserProfileFragment2 owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        UserProfileFragment2.showPager(owner);
    }

    @Override
    public void onResult(ApiResult result) {
        UserProfileFragment2.showPager(owner);
        UserProfileFragment2.onProfileLoaded(owner, result.getJsonObject());
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        UserProfileFragment2.showPager(owner);
        // Returns true only when this handler is also a NearbyPlacesCallback.
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onFinished(ApiResult result) {
        UserProfileFragment2.showPager(owner);
        UserProfileFragment2.onProfileLoaded(owner, result.getJsonObject());
    }
}
