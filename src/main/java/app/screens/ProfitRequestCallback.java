package app.screens;

import app.data.EnumTables;
import app.json.RetryableCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Handles the active promo code list load for the presenter.
 */
public class ProfitRequestCallback extends OwnedResponseHandler
{
    public final PromotionPresenter owner;

    public ProfitRequestCallback(PromotionPresenter owner, BaseLocationFragment parent)
    {
        super(parent);

        this.owner = owner;
    }

    @Override public void onResponse(ApiResult result)
    {
        // Every callback ends the loading state and refreshes the list first, so the list stops
        // loading even when the result is dropped.
        PromotionPresenter.onActiveListLoadFinished(owner);

        PromoCodeListFragment fragment = owner.getActiveFragment();
        PromotionPresenter.refreshPromoList(owner, fragment);

        // With codesWithoutOwner set or no result, nothing is parsed.
        if (owner.codesWithoutOwner || result == null)
            return;

        // A cached result sets this flag. onComplete then calls reloadIfEmpty instead of parsing
        // the list a second time.
        if (result.fromCache)
            owner.isActiveSortReversed = true;

        PromotionPresenter.onActiveCodesLoaded(owner, result.getJsonArray());
    }

    @Override public void onProgress(int progress)
    {
        PromotionPresenter.onActiveListLoadFinished(owner);

        PromoCodeListFragment fragment = owner.getActiveFragment();
        PromotionPresenter.refreshPromoList(owner, fragment);
    }

    @Override public void onComplete(ApiResult result)
    {
        PromotionPresenter.onActiveListLoadFinished(owner);

        PromoCodeListFragment fragment = owner.getActiveFragment();
        PromotionPresenter.refreshPromoList(owner, fragment);

        if (owner.codesWithoutOwner)
            return;

        if (owner.isActiveSortReversed)
            owner.reloadIfEmpty();
        else
            PromotionPresenter.onActiveCodesLoaded(owner, result.getJsonArray());
    }

    /**
     * Every error code leads to the same answer: retry only if this handler is a
     * RetryableCallback.
     */
    @Override public boolean onError(Exception error)
    {
        PromotionPresenter.onActiveListLoadFinished(owner);

        PromoCodeListFragment fragment = owner.getActiveFragment();
        if (fragment != null)
            fragment.onHide();

        int code = getErrorCode(error);
        switch (EnumTables.toZeroBased(code))
        {
            default: return ((Object) this) instanceof RetryableCallback;
        }
    }
}
