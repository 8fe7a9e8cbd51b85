/*
 * Sends an asynchronous removeFriend request for one member share of the screen's shopping list,
 * passing the list id and the share id as strings. A busy flag on the screen blocks a second
 * request while one is pending. Progress is shown and the confirm button disabled before the
 * request goes out. Results and errors go to an ErrorCallbackWithRetry built from that screen.
 */
package app.ui;

import android.view.View;

import java.util.HashMap;

import app.model.Member;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.screens.ErrorCallbackWithRetry;
import app.screens.UserActionCallback;

/** Click-listener that removes the given share from the shopping list */
public class RemoveFriendClickListener implements View.OnClickListener {
    public final ShoppingUserAdapter owner;
    public final Member share;

    public RemoveFriendClickListener(ShoppingUserAdapter owner, Member share) {
        this.owner = owner;
        this.share = share;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            Member share = this.share;
            UserActionCallback listener = (UserActionCallback)this.owner.listener;
            // Taps made while a request is pending are dropped.
            if (listener.outer.busy) return;
            listener.outer.busy = true;
            listener.outer.footerProgress.showProgress();
            listener.outer.confirmButton.setEnabled(false);
            ApiClient api = listener.outer.getMainActivity().requestQueue;
            long listId = listener.outer.shoppingList.id;
            long shareId = share.id;
            HashMap<String, String> args = new HashMap<>();
            args.put("id", String.valueOf(listId));
            args.put("shareId", String.valueOf(shareId));
            api.executeAsync(new ApiRequest("Account/Checklist/removeFriend", args, null, null), new ErrorCallbackWithRetry(listener.outer, listener.outer));

        }
    }

}
