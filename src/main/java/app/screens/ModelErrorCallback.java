/*
 * Loads budget invitations for BudgetInvitationsFragment. Each callback first hides the fragment's
 * progress and loading state and stops its swipe-refresh spinner. onResult and onFinished then add
 * the invitations found in the reply's JSON array.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ModelErrorCallback extends OwnedResponseHandler {
    public final BudgetInvitationsFragment presenter;

    public ModelErrorCallback(BudgetInvitationsFragment presenter, BaseLocationFragment owner) {
        super(owner);
        this.presenter = presenter;
    }

    @Override
    public void onResult(ApiResult result) {
        BudgetInvitationsFragment.hideProgressAndLoading(this.presenter);
        this.presenter.stopSwipeRefresh();

        if (result == null)
            return;

        BudgetInvitationsFragment.addInvitations(this.presenter, result.getJsonArray());
    }

    @Override
    public void onFinished(ApiResult result) {
        BudgetInvitationsFragment.hideProgressAndLoading(this.presenter);
        this.presenter.stopSwipeRefresh();

        BudgetInvitationsFragment.addInvitations(this.presenter, result.getJsonArray());
    }

    @Override
    public boolean shouldRetry(Exception e) {
        BudgetInvitationsFragment.hideProgressAndLoading(this.presenter);
        this.presenter.stopSwipeRefresh();

        int errorCode = getErrorCode(e);
        switch (EnumTables.toZeroBased(errorCode)) {
            default:
                return ((Object) this instanceof RetryableError);
        }
    }

    @Override
    public void onProgress(int requestId) {
        BudgetInvitationsFragment.hideProgressAndLoading(this.presenter);
        this.presenter.stopSwipeRefresh();
    }
}
