/*
 * Handles responses for the expired promo code list of a PromotionalCodesFragment2, passed in as
 * presenter, with the parent fragment as owner. Every callback first calls
 * onExpiredListLoadFinished, and every callback except shouldRetry then refreshes the list. A
 * result marked fromCache sets presenter.isExpiredSortReversed; onFinished then calls
 * reloadIfEmpty instead of loading its own array. Nothing is loaded while
 * presenter.codesWithoutOwner is true.
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.data.EnumTables;

public class PromotionRequestCallback extends OwnedResponseHandler {
    private final PromotionalCodesFragment2 presenter;

    @Override
    public boolean shouldRetry(Exception error) {
        PromotionalCodesFragment2.onExpiredListLoadFinished(presenter);
        PromoCodeListFragment expiredFragment = presenter.getExpiredFragment();
        // The expired fragment may be absent, so it is hidden only when present.
        if (expiredFragment != null) {
            expiredFragment.onHide();
        }
        int errorCode = getErrorCode(error);
        // no error code gets special handling here
        switch (EnumTables.toZeroBased(errorCode)) {
            default:
                break;
        }
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onProgress(int total) {
        PromotionalCodesFragment2.onExpiredListLoadFinished(presenter);
        PromotionalCodesFragment2.refreshPromoList(presenter, presenter.getExpiredFragment());
    }

    @Override
    public void onResult(ApiResult successResult) {
        PromotionalCodesFragment2.onExpiredListLoadFinished(presenter);
        PromotionalCodesFragment2.refreshPromoList(presenter, presenter.getExpiredFragment());

        if (!presenter.codesWithoutOwner) {
            if (successResult != null) {
                // A cached result is still loaded right away. The flag it sets changes what
                // onFinished does later.
                if (successResult.fromCache) {
                    presenter.isExpiredSortReversed = true;
                }

                PromotionalCodesFragment2.onExpiredCodesLoaded(presenter, successResult.getJsonArray());
            }
        }
    }

    @Override
    public void onFinished(ApiResult successResult) {
        PromotionalCodesFragment2.onExpiredListLoadFinished(presenter);
        PromotionalCodesFragment2.refreshPromoList(presenter, presenter.getExpiredFragment());
        if (!presenter.codesWithoutOwner) {
            if (presenter.isExpiredSortReversed) {
                presenter.reloadIfEmpty();
            } else {
                // Reached only when no cached result arrived first.
                PromotionalCodesFragment2.onExpiredCodesLoaded(presenter, successResult.getJsonArray());
            }
        }
    }

    public PromotionRequestCallback(PromotionalCodesFragment2 presenter, BaseLocationFragment parentFragment) {
        super(parentFragment);
        this.presenter = presenter;
    }
}
