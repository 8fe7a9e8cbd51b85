/*
 * Dialog button handler that removes a loyalty card. It shows the details fragment's progress bar,
 * posts the card id to the remove endpoint and dismisses the dialog, and the response goes to a
 * PageLoadCallback owned by the same fragment.
 */
package app.screens;

import android.content.DialogInterface;
import android.view.View;

import app.model.LoyaltyCard;
import app.net.ApiClient;
import app.net.ApiRequest;

import java.util.HashMap;

public class LoyaltyCardRemoveListener implements DialogInterface.OnClickListener {

    public final LoyaltyCardDetailsFragment window;
    public final LoyaltyCard loyaltyCard;

    public LoyaltyCardRemoveListener(LoyaltyCardDetailsFragment window, LoyaltyCard loyaltyCard) {
        this.window = window;
        this.loyaltyCard = loyaltyCard;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LoyaltyCardDetailsFragment window = this.window;
        LoyaltyCard loyaltyCard = this.loyaltyCard;

        window.progressBar.setVisibility(View.VISIBLE);
        ApiClient apiClient = window.getMainActivity().requestQueue;
        long id = loyaltyCard.id;
        HashMap<String, String> params = new HashMap<>();
        // The id, sent as its decimal string, is the request's only parameter.
        params.put("id", String.valueOf(id));
        apiClient.executeAsync(
                new ApiRequest("Account/Loyalty/Card/remove", params, null, null),
                new PageLoadCallback(window, window));
        // The dialog closes right after the asynchronous call is queued, not when the response
        // arrives.
        dialog.dismiss();
    }

}
