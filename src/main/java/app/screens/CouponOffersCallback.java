/*
 * Handles replies to a coupon offers request for PromotionalCouponsFragment and hides its loading
 * indicator on every callback. Offers are passed to onOffersLoaded. A cached result sets
 * offersIsCached, which makes the finished callback refresh the offers instead of reusing the
 * reply.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class CouponOffersCallback extends OwnedResponseHandler {
    public final PromotionalCouponsFragment owner;

    public CouponOffersCallback(PromotionalCouponsFragment owner, BaseLocationFragment f) {
        super(f);
        this.owner = owner;
    }

    @Override
    public void onProgress(int reqId) {
        PromotionalCouponsFragment.hideLoading(owner);
        // A request queued in pendingRequest while this one ran is started now, but only while the
        // activity exists and is not paused. pendingRequest is cleared either way, so a request
        // queued while the activity is paused is dropped.
        if (owner.pendingRequest != null) {
            if (owner.getMainActivity() != null && !owner.getMainActivity().paused) {
                owner.currentRequest = owner.pendingRequest;
                owner.loadOffers(false, owner.currentRequest);
            }
            owner.pendingRequest = null;
        }
    }

    @Override
    public void onResult(ApiResult response) {
        PromotionalCouponsFragment.hideLoading(owner);
        // A null response is ignored here and the list stays unchanged.
        if (response != null) {
            if (response.fromCache) {
                owner.offersIsCached = true;
            }
            PromotionalCouponsFragment.onOffersLoaded(owner, response.getJsonArray());
        }

    }

    @Override
    public void onFinished(ApiResult response) {
        PromotionalCouponsFragment.hideLoading(owner);
        if (owner.offersIsCached) {
            owner.refreshOffers(false);
        } else {
            PromotionalCouponsFragment.onOffersLoaded(owner, response.getJsonArray());
        }
    }

    @Override
    public boolean shouldRetry(Exception error) {
        PromotionalCouponsFragment.hideLoading(owner);
        int errCode = getErrorCode(error);
        int errorIndex = EnumTables.toZeroBased(errCode);
        return (Object) this instanceof RetryableError;
    }
}
