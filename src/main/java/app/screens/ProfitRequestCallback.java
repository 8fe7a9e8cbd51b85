/*
 * Handles responses to the active promo-code list request for PromotionalCodesFragment2. Every
 * callback first marks the active load finished and refreshes the active list fragment. Result and
 * finished callbacks then pass the returned JSON array to onActiveCodesLoaded, unless the owner's
 * codesWithoutOwner flag is set. A cached result sets isActiveSortReversed, and after that
 * onFinished calls reloadIfEmpty instead of passing the array.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ProfitRequestCallback extends OwnedResponseHandler
{
    public final PromotionalCodesFragment2 owner;

    public ProfitRequestCallback(PromotionalCodesFragment2 owner, BaseLocationFragment parent)
    {
        super(parent);

        this.owner = owner;
    }

    @Override public void onResult(ApiResult result)
    {
        PromotionalCodesFragment2.onActiveListLoadFinished(owner);

        // getActiveFragment may return null, and it is passed on to refreshPromoList as is.
        PromoCodeListFragment fragment = owner.getActiveFragment();
        PromotionalCodesFragment2.refreshPromoList(owner, fragment);

        if (owner.codesWithoutOwner || result == null)
            return;

        // The flag is only ever set here, never cleared, so it stays set for the rest of the
        // owner's lifetime.
        if (result.fromCache)
            owner.isActiveSortReversed = true;

        PromotionalCodesFragment2.onActiveCodesLoaded(owner, result.getJsonArray());
    }

    @Override public void onProgress(int progress)
    {
        PromotionalCodesFragment2.onActiveListLoadFinished(owner);

        PromoCodeListFragment fragment = owner.getActiveFragment();
        PromotionalCodesFragment2.refreshPromoList(owner, fragment);
    }

    @Override public void onFinished(ApiResult result)
    {
        PromotionalCodesFragment2.onActiveListLoadFinished(owner);

        PromoCodeListFragment fragment = owner.getActiveFragment();
        PromotionalCodesFragment2.refreshPromoList(owner, fragment);

        if (owner.codesWithoutOwner)
            return;

        if (owner.isActiveSortReversed)
            owner.reloadIfEmpty();
        else
            PromotionalCodesFragment2.onActiveCodesLoaded(owner, result.getJsonArray());
    }

    /**
     * Every error code leads to the same answer: retry only if this handler is a
     * RetryableError.
     */
    @Override public boolean shouldRetry(Exception error)
    {
        // On error, the active fragment's onHide runs only when a fragment is attached.
        PromotionalCodesFragment2.onActiveListLoadFinished(owner);

        PromoCodeListFragment fragment = owner.getActiveFragment();
        if (fragment != null)
            fragment.onHide();

        int code = getErrorCode(error);
        switch (EnumTables.toZeroBased(code))
        {
            default: return ((Object) this) instanceof RetryableError;
        }
    }
}
