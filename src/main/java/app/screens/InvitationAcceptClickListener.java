/*
 * Accepts one budget invitation when its button is tapped. It marks the invitations fragment as
 * refreshing and loading, posts the invite id to the accept endpoint, and hands the result to
 * BudgetInvitationAcceptCallback. That callback gets the fragment both as its owner and as its
 * target.
 */
package app.screens;

import android.view.View;

import java.util.HashMap;

import app.model.Invite;
import app.net.ApiClient;
import app.net.ApiRequest;

public class InvitationAcceptClickListener implements android.view.View.OnClickListener {
    public final Invite item;

    public InvitationAcceptClickListener(BudgetInvitationsFragment fragment, Invite item)
    {
        this.item = item;
        this.fragment = fragment;
    }

    public final BudgetInvitationsFragment fragment;

    @Override
    public void onClick(View v) {
        // Without an attached activity there is no request queue, so the tap is ignored and no
        // loading state is set.
        if (fragment.getMainActivity() != null) {
            fragment.swipeRefresh.setRefreshing(true);
            fragment.loading = true;

            final ApiClient client = fragment.getMainActivity().requestQueue;
            final HashMap<String, String> params = new HashMap<>();
            // The id is sent as its decimal string; for example, id 42 is sent as "42".
            params.put("id", String.valueOf(item.id));
            ApiRequest request = new ApiRequest("Account/ExtendedBudget/Invitation/accept", params, null, null);
            client.executeAsync(request, new BudgetInvitationAcceptCallback(fragment, fragment, item));
        }
    }
}
