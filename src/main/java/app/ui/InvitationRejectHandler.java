/*
 * Handles a tap on an invitation's reject control. It reaches the budget invitations fragment
 * through the adapter's action listener, marks that fragment as loading and refreshing, and then
 * queues an async reject request for the row's invitation. InvitationRejectCallback receives the
 * result, with the same fragment passed as both arguments.
 */
package app.ui;

import android.view.View;

import java.util.HashMap;

import app.model.InviteRow;
import app.net.ApiRequest;
import app.screens.InvitationRejectCallback;
import app.screens.BudgetInvitationsFragment;

/**
 * Rejects an invitation at once. While the window is busy, taps are ignored. The list is reloaded
 * when the request finishes, whatever its outcome.
 */
public class InvitationRejectHandler implements View.OnClickListener {
    public final InvitationListAdapter owner;
    public final InviteRow item;

    public InvitationRejectHandler(InvitationListAdapter owner, InviteRow item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // actionListener must be a BudgetInvitationsFragment.InvitationListener, or the cast below
        // throws.
        if (owner.actionListener != null) {
            BudgetInvitationsFragment window = ((BudgetInvitationsFragment.InvitationListener) owner.actionListener).fragment;
            if (!window.loading && window.getMainActivity() != null) {
                window.swipeRefresh.setRefreshing(true);
                // The flag is set before the request is sent, so a second tap is ignored; nothing
                // in this class clears it again.
                window.loading = true;
                HashMap<String, String> params = new HashMap<>();
                // The id goes out as its decimal string, so 42 becomes "42".
                params.put("id", String.valueOf(item.id));
                ApiRequest request = new ApiRequest("Account/ExtendedBudget/Invitation/reject", params, null, null);
                window.getMainActivity().requestQueue.executeAsync(request, new InvitationRejectCallback(window, window));
            }
        }
    }
}
