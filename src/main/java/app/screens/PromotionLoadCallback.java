/*
 * Receives the promotion-details response and passes the fetched JSON object to showPromotion on
 * the owning PromotionDetailsFragment. PromotionLikeCallback creates one to refetch the promotion
 * after a like.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Promotion details callback. Each path hides the progress first, so it never stays visible after
 * the request ends.
 */
public class PromotionLoadCallback extends OwnedResponseHandler {

    public final PromotionDetailsFragment owner;

    /**
     * PromotionLikeCallback passes the same fragment as both arguments; the second goes to the
     * base handler.
     */
    public PromotionLoadCallback(PromotionDetailsFragment owner, BaseLocationFragment fragmentWeakRef) {
        super(fragmentWeakRef);
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        PromotionDetailsFragment.hideProgress(owner);
    }

    @Override
    public void onResult(ApiResult result) {
        PromotionDetailsFragment.hideProgress(owner);
        // Only a non-null result is shown.
        if (result != null) {
            owner.showPromotion(result.getJsonObject());
        }
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        PromotionDetailsFragment.hideProgress(owner);
        int errorCode = getErrorCode(exception);
        int errorCase = EnumTables.toZeroBased(errorCode);
        // Returns true only when this object is also a NearbyPlacesCallback.
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onFinished(ApiResult result) {
        PromotionDetailsFragment.hideProgress(owner);
        // Unlike onResult, the result is read here without a null check.
        owner.showPromotion(result.getJsonObject());
    }
}
