/*
 * Handles the reply to an invitation-accept request. Every outcome first calls onRequestCancelled
 * on the owning invitations screen. On success a SuccessFragment is opened with the invitation's
 * inviter as extra text, and the window stack is then popped back.
 */
package app.screens;

import android.os.Bundle;

import app.json.RetryableError;
import app.model.Invite;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import pl.elnezo.tapon.mobile.R;

public class BudgetInvitationAcceptCallback extends OwnedResponseHandler {
    public final BudgetInvitationsFragment owner;
    public final Invite invitation;

    public BudgetInvitationAcceptCallback(BudgetInvitationsFragment fragment, BaseLocationFragment parentFragment, Invite invite) {
        super(parentFragment);
        owner = fragment;
        invitation = invite;
    }

    @Override
    public boolean shouldRetry(Exception error) {
        BudgetInvitationsFragment.onRequestCancelled(owner);
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onProgress(int reqId) {
        BudgetInvitationsFragment.onRequestCancelled(owner);
    }

    @Override
    public void onFinished(ApiResult response) {
        BudgetInvitationsFragment.onRequestCancelled(owner);
        SuccessFragment successWindow = new SuccessFragment();
        Bundle args = new Bundle();
        args.putString("action", "addLoyaltyCard");
        args.putString("desc", owner.getString(R.string.window_receipts_budget_invitations_success));
        // String concatenation turns inviter into text whatever its type, so a null inviter
        // becomes the text null.
        args.putString("extraDesc", "" + invitation.inviter);
        successWindow.setArguments(args);
        // The stack is popped only when showWindow reports that the success window was shown.
        if (owner.getMainActivity().showWindow(successWindow, true)) {
            owner.getMainActivity().popWindowsTo(1, true, true);
        }
    }
}
