/*
 * Dialog click handler that removes a card. It shows MyCardsFragment's refresh indicator, marks
 * the fragment as loading, and posts the card's id to Account/Card/remove with a
 * CardRemoveCallback. It then closes the dialog.
 */
package app.screens;

import android.content.DialogInterface;

import java.util.HashMap;

import app.model.ShopAssignment;
import app.net.ApiRequest;

public class RemoveCardConfirmListener implements DialogInterface.OnClickListener {
    public final MyCardsFragment window;
    public final ShopAssignment card;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        window.refreshLayout.setRefreshing(true);
        window.loading = true;
        HashMap<String, String> params = new HashMap<>();
        // The id is sent as a decimal string, e.g. 17 becomes "17".
        params.put("id", String.valueOf(card.id));
        window.getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/Card/remove", params, null, null), new CardRemoveCallback(window, window));
        dialog.dismiss();
    }

    public RemoveCardConfirmListener(MyCardsFragment window, ShopAssignment card) {
        this.window = window;
        this.card = card;
    }
}
