package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Checkout promotion callback. Each path hides the progress first, so it never stays visible after
 * the request ends.
 */
public class ErrorHandlingCallback3 extends OwnedResponseHandler {

    public final CheckoutWindow owner;

    public ErrorHandlingCallback3(CheckoutWindow owner, BaseLocationFragment fragmentWeakRef) {
        super(fragmentWeakRef);
        this.owner = owner;
    }

    @Override
    public void onProgress(int i) {
        CheckoutWindow.hideProgress(owner);
    }

    @Override
    public void onResponse(ApiResult result) {
        CheckoutWindow.hideProgress(owner);
        // Only a non-null result is shown.
        if (result != null) {
            CheckoutWindow.showPromotion(owner, result.getJsonObject());
        }
    }

    @Override
    public boolean onFailure(Exception exception) {
        CheckoutWindow.hideProgress(owner);
        int errorCode = getErrorCode(exception);
        int errorCase = CheckoutWindow.ErrorCodeMap.errorCodeMap[EnumTables.toZeroBased(errorCode)];
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onSuccess(ApiResult result) {
        CheckoutWindow.hideProgress(owner);
        CheckoutWindow.showPromotion(owner, result.getJsonObject());
    }
}
