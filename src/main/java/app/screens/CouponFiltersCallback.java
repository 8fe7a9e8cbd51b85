/*
 * Handles the coupon filter request for a PromotionalCouponsFragment. Every hook first hides the
 * owner's loading views, so the spinner goes away whatever the outcome. Both result hooks then
 * pass the response JSON object to onFiltersLoaded.
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class CouponFiltersCallback extends OwnedResponseHandler
{
    public final PromotionalCouponsFragment owner;

    public CouponFiltersCallback(PromotionalCouponsFragment owner, BaseLocationFragment fragment)
    {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress)
    {
        PromotionalCouponsFragment.hideLoadingViews(owner);
    }

    @Override
    public void onResult(ApiResult apiResult)
    {
        PromotionalCouponsFragment.hideLoadingViews(owner);
        if (apiResult != null)
        {
            PromotionalCouponsFragment.onFiltersLoaded(owner, apiResult.getJsonObject());
        }
    }

    @Override
    public boolean shouldRetry(Exception e)
    {
        PromotionalCouponsFragment.hideLoadingViews(owner);
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onFinished(ApiResult apiResult)
    {
        // Unlike onResult, this path reads result without a null check, so it requires a non-null
        // result.
        PromotionalCouponsFragment.hideLoadingViews(owner);
        PromotionalCouponsFragment.onFiltersLoaded(owner, apiResult.getJsonObject());
    }
}
