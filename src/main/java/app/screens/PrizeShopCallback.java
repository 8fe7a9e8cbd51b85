/*
 * Loads a shop for ReceivePrizeEmployeePinWindow. Every callback first calls restoreAfterFailure
 * on the window. A result or finished reply then parses its JSON object into a Place, stores it as
 * the window's shop and shows the prize details with that shop.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.Place;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class PrizeShopCallback extends OwnedResponseHandler {

    public final ReceivePrizeEmployeePinWindow owner;

    public PrizeShopCallback(ReceivePrizeEmployeePinWindow owner, BaseLocationFragment handlerHost) {
        super(handlerHost);
        this.owner = owner;
    }

    @Override
    public void onProgress(int status) {
        ReceivePrizeEmployeePinWindow.restoreAfterFailure(owner);
    }

    @Override
    public void onResult(ApiResult result) {
        ReceivePrizeEmployeePinWindow.restoreAfterFailure(owner);

        // onResult can receive a null result; the shop is then left unchanged and no details are
        // shown.
        if (result != null) {
            owner.shop = Place.fromJson(result.getJsonObject());
            owner.showPrizeDetails(owner.prize, owner.shop);
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        ReceivePrizeEmployeePinWindow.restoreAfterFailure(owner);

        owner.shop = Place.fromJson(result.getJsonObject());
        owner.showPrizeDetails(owner.prize, owner.shop);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        ReceivePrizeEmployeePinWindow.restoreAfterFailure(owner);

        EnumTables.toZeroBased(getErrorCode(error));

        // Returns true only when this handler is also a NearbyPlacesCallback, whatever the mapped
        // error code is.
        return (Object) this instanceof NearbyPlacesCallback;
    }

}
