/*
 * Handles the reply to a request made from the PIN screen. Each callback first resets the window's
 * PIN state. A reply's JSON object is then parsed into a Place, stored as the window's shop and
 * shown with the window's promo code through fillSummary.
 */
package app.screens;

import app.json.RetryableError;
import app.model.Place;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class AccountDetailCallback extends OwnedResponseHandler {
    public final PromoCodePinFragment window;

    public AccountDetailCallback(PromoCodePinFragment window, BaseLocationFragment owner) {
        super(owner);
        this.window = window;
    }

    @Override
    public void onProgress(int pProgress) {
        PromoCodePinFragment.resetPinState(window);
    }

    @Override
    public boolean shouldRetry(Exception pError) {
        PromoCodePinFragment.resetPinState(window);
        getErrorCode(pError);
        // Returns true only when this handler object is itself a RetryableError.
        return ((Object) this) instanceof RetryableError;
    }

    @Override
    public void onResult(ApiResult pResult) {
        PromoCodePinFragment.resetPinState(window);
        // A null result only resets the PIN state and leaves the shop and summary as they were.
        if (pResult != null) {
            window.shop = Place.fromJson(pResult.getJsonObject());
            window.fillSummary(window.promoCode, window.shop);
        }
    }

    @Override
    public void onFinished(ApiResult pResult) {
        PromoCodePinFragment.resetPinState(window);
        window.shop = Place.fromJson(pResult.getJsonObject());
        window.fillSummary(window.promoCode, window.shop);
    }
}
