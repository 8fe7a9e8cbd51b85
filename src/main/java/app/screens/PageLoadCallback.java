/*
 * Handles the reply to a request started from a loyalty card details screen. Every outcome hides
 * that screen's progress indicator, and a finished request also closes the screen.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class PageLoadCallback extends OwnedResponseHandler {
    public final app.screens.LoyaltyCardDetailsFragment owner;

    public PageLoadCallback(app.screens.LoyaltyCardDetailsFragment owner, BaseLocationFragment ownerWindow) {
        super(ownerWindow);
        this.owner = owner;
    }

    @Override
    public void onProgress(int i) {
        app.screens.LoyaltyCardDetailsFragment.hideProgress(this.owner);
    }

    @Override
    public void onFinished(ApiResult response) {
        app.screens.LoyaltyCardDetailsFragment.hideProgress(this.owner);
        // The response content is not inspected, so any finished reply closes the current window.
        this.owner.getMainActivity().popWindow();
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        app.screens.LoyaltyCardDetailsFragment.hideProgress(this.owner);
        return (Object) this instanceof NearbyPlacesCallback;
    }
}
