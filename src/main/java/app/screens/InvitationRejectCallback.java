/*
 * Handles the reply to an invitation rejection for BudgetInvitationsFragment. The host gets the
 * updates, while the second constructor argument goes only to the base handler.
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Every path, success included, calls onRequestError on the host first. A finished request then
 * reloads invitations with loadInvitations(false).
 */
public class InvitationRejectCallback extends OwnedResponseHandler
{
    public final BudgetInvitationsFragment host;

    public InvitationRejectCallback(BudgetInvitationsFragment host, BaseLocationFragment fragment)
    {
        super(fragment);
        this.host = host;
    }

    @Override
    public void onProgress(int progress)
    {
        BudgetInvitationsFragment.onRequestError(host);
    }

    @Override
    public boolean shouldRetry(Exception e)
    {
        BudgetInvitationsFragment.onRequestError(host);
        // Returns true only when this handler's runtime class implements RetryableError.
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onFinished(ApiResult result)
    {
        BudgetInvitationsFragment.onRequestError(host);
        // The reload starts only after onRequestError has reset the host.
        host.loadInvitations(false);
    }
}
