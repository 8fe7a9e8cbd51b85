/*
 * Handles the promotions request for a company profile screen by passing each response stage back
 * to static helpers on CompanyProfileFragment, with the owner as argument. All four handlers first
 * call onPromotionsRequestFailed; progress, result and finish also refresh the promotions
 * fragment. A cached result sets the owner's refreshingPromotions flag. onFinished reads that flag
 * and reloads the promotions instead of loading its own page, so the two calls share that state.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class CompanyPromotionsCallback extends OwnedResponseHandler {
    public final CompanyProfileFragment owner;

    public CompanyPromotionsCallback(CompanyProfileFragment owner, BaseLocationFragment root) {
        super(root);
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        CompanyProfileFragment.onPromotionsRequestFailed(owner);
        CompanyProfileFragment.refreshFragment(owner, owner.promotionsFragment());
    }

    @Override
    public boolean shouldRetry(Exception e) {
        CompanyProfileFragment.onPromotionsRequestFailed(owner);
        // promotionsFragment() may return null; when it does not, the cast assumes the returned
        // callbacks object is a PromotionsFragment.
        OverlayCallbacks callbacks = owner.promotionsFragment();
        if (callbacks != null) {
            ((PromotionsFragment) callbacks).onHide();
        }


        // Only a default branch, so every code returns true only if this instance implements
        // RetryableError.
        int code = EnumTables.toZeroBased(getErrorCode(e));
        switch (code) {

            default:
                return this instanceof RetryableError;
        }
    }

    @Override
    public void onResult(ApiResult result) {
        CompanyProfileFragment.onPromotionsRequestFailed(owner);
        CompanyProfileFragment.refreshFragment(owner, owner.promotionsFragment());

        if (result != null) {
            // The cached page is still loaded now, but the flag makes onFinished call
            // refreshPromotions instead of loading the final page.
            if (result.fromCache) owner.refreshingPromotions = true;
            CompanyProfileFragment.onPromotionsPageLoaded(owner, result.getJsonArray());
        }
    }


    @Override
    public void onFinished(ApiResult result) {
        CompanyProfileFragment.onPromotionsRequestFailed(owner);
        CompanyProfileFragment.refreshFragment(owner, owner.promotionsFragment());

        // cached data was shown before, so reload all data
        if (owner.refreshingPromotions) {
            // Returning here skips loading this result's page; false is passed on to
            // refreshPromotions unchanged.
            CompanyProfileFragment.refreshPromotions(owner, false);
            return;
        }

        // Reached only when refreshingPromotions is false, which can also come from an earlier
        // result because the flag lives on the owner.
        CompanyProfileFragment.onPromotionsPageLoaded(owner, result.getJsonArray());
    }

}
