/*
 * Delivers the country list to the user data editing window. Each callback first ends the window's
 * countries loading state. Results pass their JSON array to updateCountries, and onResult ignores
 * a null result. Errors return true from shouldRetry only when this handler is also a
 * NearbyPlacesCallback.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class PromoCallback extends OwnedResponseHandler {

    public final EditUserDataWindow promoScreen;

    @Override
    public void onProgress(int progress) {
        EditUserDataWindow.finishCountriesLoad(promoScreen);
    }

    @Override
    public void onResult(ApiResult result) {
        EditUserDataWindow.finishCountriesLoad(promoScreen);
        if (result != null)
            EditUserDataWindow.updateCountries(promoScreen, result.getJsonArray());
    }

    @Override
    public void onFinished(ApiResult result) {
        EditUserDataWindow.finishCountriesLoad(promoScreen);
        EditUserDataWindow.updateCountries(promoScreen, result.getJsonArray());
    }

    @Override
    public boolean shouldRetry(Exception e) {
        EditUserDataWindow.finishCountriesLoad(promoScreen);
        return (Object) this instanceof NearbyPlacesCallback;
    }

    public PromoCallback(EditUserDataWindow promoScreen, BaseLocationFragment target) {
        super(target);
        this.promoScreen = promoScreen;
    }

}
