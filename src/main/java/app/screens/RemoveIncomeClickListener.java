/*
 * Removes one extra income entry on click. Clicks are ignored while the window is loading;
 * otherwise it sets loading, shows progress and posts the entry id to
 * Account/ExtendedBudget/Income/remove with a CheckCallback.
 */
package app.screens;

import android.view.View;

import java.util.HashMap;

import app.model.Balance;
import app.net.ApiClient;
import app.net.ApiRequest;

public class RemoveIncomeClickListener implements View.OnClickListener {
	public final ExtraIncomeWindow budgetWindow;
	public final Balance item;

	public RemoveIncomeClickListener (ExtraIncomeWindow budgetWindow, Balance item) {
		this.budgetWindow = budgetWindow;
		this.item = item;
	}

	@Override
	public void onClick (View v) {
		// The loading flag keeps a second request from starting while one is running.
		if (budgetWindow.loading) return;
		long id = item.id;
		budgetWindow.loading = true;
		budgetWindow.showProgress();
		ApiClient client = budgetWindow.getMainActivity().requestQueue;
		HashMap<String, String> params = new HashMap<>();
		params.put("id", String.valueOf(id));
		client.executeAsync(new ApiRequest("Account/ExtendedBudget/Income/remove", params, null, null), new CheckCallback(budgetWindow, budgetWindow));
	}

}
