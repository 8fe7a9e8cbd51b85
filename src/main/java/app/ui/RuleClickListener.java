/*
 * Loads one rules entry when its row is tapped. Through the adapter's listener it reaches
 * RulesFragment, refreshes that screen's empty state, and then queues an async getRule request for
 * the entry's id, whose result goes to ChangelogCallback.
 */
package app.ui;

import android.view.View;

import api.request.ApiRequests;
import app.model.ReleaseNotes;
import app.screens.ChangelogCallback;
import app.screens.RulesFragment;

public class RuleClickListener implements View.OnClickListener {

    public final RulesPolicyAdapter holder;
    public final ReleaseNotes item;

    public RuleClickListener(RulesPolicyAdapter holder, ReleaseNotes item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time; when it is null, the tap does nothing.
        RulesPolicyAdapter.RulesListener listener = holder.listener;
        if (listener != null) {
            ReleaseNotes item = this.item;
            // The listener must be a RulesFragment.Listener, or the cast throws.
            RulesFragment screen = ((RulesFragment.Listener) listener).fragment;
            screen.updateEmptyState();
            screen.getMainActivity().requestQueue.executeAsync(ApiRequests.getRule(item.id, 5),
                    new ChangelogCallback(screen, screen));
        }
    }
}
