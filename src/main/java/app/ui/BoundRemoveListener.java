/*
 * Handles a tap on a savings entry's remove control. When the adapter has a listener, it puts the
 * owning goal window into a loading state with its buttons disabled, then posts the entry's id to
 * the savings-remove endpoint asynchronously; SavingsRemoveCallback, built with that window,
 * receives the result.
 */
package app.ui;

import android.view.View;

import java.util.HashMap;

import app.model.Payout;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.screens.SavingsRemoveCallback;
import app.screens.ShoppingGoalDetailsWindow;

public class BoundRemoveListener implements View.OnClickListener {
	public final Payout savings;
	public final SavingsGoalAdapter adapter;

	public BoundRemoveListener(SavingsGoalAdapter adapter, Payout item) {
		this.adapter = adapter;
		savings = item;
	}

	@Override
	public void onClick(View v) {
		// A tap is ignored while no listener is set. The listener must be a
		// ShoppingGoalDetailsWindow.SavingsListener, or the cast throws.
		if (adapter.listener != null) {
			ShoppingGoalDetailsWindow window = ((ShoppingGoalDetailsWindow.SavingsListener) adapter.listener).window;
			long savingsId = savings.id;
			window.showEditProgress();
			window.setButtonsEnabled(false);
			// Marks the window loading and locks the controls before the removal request is sent.
			window.loading = true;
			ApiClient apiClient = window.getMainActivity().requestQueue;
			HashMap<String, String> params = new HashMap<>();
			params.put("id", String.valueOf(savingsId));
			apiClient.executeAsync(new ApiRequest("Account/Wish/Savings/remove", params, null, null), new SavingsRemoveCallback(window, window));
		}
	}
}
